/*
 * Shows three fixed packages as non-editable actions, each titled from a string resource with a
 * figure as its description. A click reads the user's phone from the "UserPhone" preferences and,
 * for the first package, reads that action's description text. setPaymentParam starts paymentTask,
 * which posts phone and amount as a multipart form to the stored base URL plus "transaction/". The
 * task then opens the returned "result" URI or shows a failure toast.
 */
package isee.vitrin.tvl.wizards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import isee.vitrin.tvl.R;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WizardSubscriptionFragment extends WizardExampleBaseStepFragment {
    /**
     * Distinct IDs, compared against action.getId() in onGuidedActionClicked.
     */
    private static final int ACTION_ID_BUY_PACK1 = 1;
    private static final int ACTION_ID_BUY_PACK2 = 2;
    private static final int ACTION_ID_BUY_PACK3 = 3;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.wallet_charging);
        String description = getString(R.string.wallet_charging);
        String breadcrumb = getResources().getString(R.string.app_name);
        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // The first action uses the title(int) overload with a resource ID, while the others
        // resolve the string with getString; both show the resource text.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_BUY_PACK1)
                .title(R.string.wallet_charging_pack1)
                .editable(false)
                 .description("۲۵۰۰۰۰")
                .build();
        actions.add(action);
        GuidedAction action1 = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_BUY_PACK2)
                .title(getString(R.string.wallet_charging_pack2))
                .editable(false)
                .description("۵۰۰۰۰")
                .build();
        actions.add(action1);
        GuidedAction action2 = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_BUY_PACK3)
                .title(getString(R.string.wallet_charging_pack3))
                .editable(false)
                .description("۷۰۰۰۰")
                .build();
        actions.add(action2);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // App-private preferences file; the phone is stored there under the key "phone".
        SharedPreferences shared = this.getActivity().getApplicationContext().getSharedPreferences

                ("UserPhone", Context.MODE_PRIVATE);
        // The value is null when no phone has been saved.
        String pho = (shared.getString("phone", null));
        if (ACTION_ID_BUY_PACK1 == action.getId()) {
            action.getDescription().toString().isEmpty();
        }

    }

    /**
     * The catch only covers exceptions thrown while starting the task; request failures arrive as
     * a null result in onPostExecute.
     */
    private void setPaymentParam(String phone, String amount) {
        try {
            new paymentTask().execute(phone, amount);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Error in payment", Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Inner class, so it can use the fragment's getActivity and startActivity. execute expects
     * phone, then amount.
     */
    public class paymentTask extends AsyncTask<String, Object, String> {
        private final OkHttpClient client = new OkHttpClient();
        private String Transection_URL = "transaction/";

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A non-null result is parsed as a URI and opened with ACTION_VIEW; null stands for
            // any failure in doInBackground.
            if (s != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                startActivity(intent);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Transaction failed",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                SharedPreferences shared = getActivity().getApplicationContext().getSharedPreferences
                        ("serverCenterBox", Context.MODE_PRIVATE);
                // Falls back to the built-in base when the key is absent; the base must end with a
                // slash because "transaction/" is appended directly.
                String url = (shared.getString("serverCenterKey", "http://203.0.113.10:8000/box/"));
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone", params[0])
                        .addFormDataPart("amount", params[1])
                        .build();
                Request request = new Request.Builder()
                        .url(url + Transection_URL)
                        .method("POST", body)
                        .build();
                // A blocking call is acceptable here because it runs on the AsyncTask worker
                // thread.
                Response response = client.newCall(request).execute();
                String resStr = response.body().string();
                JSONObject resJson = new JSONObject(resStr);
                // getString throws when "result" is missing, so that case also returns null
                // through the catch.
                result = resJson.getString("result");
                return result;
            } catch (Exception e) {
                return null;
            }
        }

    }
}
