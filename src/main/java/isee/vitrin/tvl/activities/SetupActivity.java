package isee.vitrin.tvl.activities;

/**
 * Installs the shop or live app: the launcher update screen, for the update center given under
 * the extra "UpdateType".
 */
public class SetupActivity extends UpdateActivity {

    @Override
    void JsonUpdateRequest() {
        // The update center to fetch comes only from the "UpdateType" extra; the rest of the flow
        // is UpdateActivity's.
        new getUpdateCenterTask().execute(getIntent().getStringExtra("UpdateType"));
    }
}
