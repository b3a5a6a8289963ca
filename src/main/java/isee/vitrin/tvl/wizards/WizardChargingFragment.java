/*
 * Shows a guided step where the user types an amount and, on confirm, posts it with the stored
 * phone number to the server's transaction endpoint. onGuidedActionClicked reads the typed text
 * and the phone from preferences, and setPaymentParam starts paymentTask. paymentTask's
 * doInBackground builds a multipart POST against the base URL stored in preferences and takes the
 * "result" string from the JSON reply. onPostExecute opens that string as a URI with an
 * ACTION_VIEW intent, or shows a failure toast when the background step produced null.
 */
package isee.vitrin.tvl.wizards;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.utils.Utils;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WizardChargingFragment extends WizardExampleBaseStepFragment {
    /**
     * ID of the single editable action; onGuidedActionClicked reacts only to this ID.
     */
    private static final int ACTION_ID_BUY_INPUT = 0;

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
        // Because the action is editable, the user types into its label, and that text is read
        // back through getLabel1 on click.
        GuidedAction action = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_BUY_INPUT)
                .autofillHints(getString(R.string.wallet_charging_Enter))
                .editable(true)
                .description("مبلغ مورد نظر خورد را وارد کنید.")
                .build();
        actions.add(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (ACTION_ID_BUY_INPUT == action.getId()) {

            // The amount is passed on as typed, with no parsing or range check here, so any
            // non-empty text reaches the server.
            String amount = action.getLabel1().toString();

            String pho = Utils.readPrefrences(getActivity().getApplicationContext(), "UserPhone", "phone");
            // Empty input only shows a toast, and no request is started.
            if (!amount.isEmpty()) {
                setPaymentParam(pho, amount);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "لطفا مبلغ را وارد کنید.", Toast
                        .LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The catch only covers exceptions thrown while starting the task; network and parse failures
     * happen later in doInBackground and surface as a null result instead.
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
     * Inner class, so it can call the fragment's getActivity, isAdded and startActivity. execute
     * expects two parameters in this order: phone, then amount.
     */
    public class paymentTask extends AsyncTask<String, Object, String> {
        private final OkHttpClient client = new OkHttpClient();
        /**
         * Appended directly to the stored base URL, so the base must end with a slash: a base of
         * "x/" yields "x/transaction/".
         */
        private String Transection_URL = "transaction/";

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the wizard may have been left while the request ran
            if (!isAdded())
                return;
            // A non-null result is treated as a URI and handed to whichever app handles
            // ACTION_VIEW for it.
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
                String url = Utils.readPrefrences(getActivity().getApplicationContext(),
                        "serverCenterBox", "serverCenterKey");
                // An empty stored base URL ends the task with null, which onPostExecute turns into
                // the failure toast.
                if (url.isEmpty())
                    return null;
                OkHttpClient client = new OkHttpClient().newBuilder().build();
                MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("phone", params[0])
                        .addFormDataPart("amount", params[1])
                        .build();
                Request request = new Request.Builder()
                        .url(url + Transection_URL)
                        .method("POST", body)
                        .build();
                // A blocking call is acceptable here because doInBackground runs on the AsyncTask
                // worker thread.
                Response response = client.newCall(request).execute();
                String resStr = response.body().string();
                JSONObject resJson = new JSONObject(resStr);
                // getString throws when "result" is missing, so that case lands in the catch and
                // returns null, like network or JSON errors.
                result = resJson.getString("result");
                return result;
            } catch (Exception e) {
                return null;
            }
        }

    }

}
