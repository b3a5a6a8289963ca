/*
 * Two-button dialog: the positive button opens NumAuthActivity and then dismisses, and the
 * negative button only dismisses.
 */
package isee.vitrin.tvl.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import isee.vitrin.tvl.R;
import isee.vitrin.tvl.activities.NumAuthActivity;

public class PlayMovieAlert_Dialog extends DialogFragment {
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playmovie_alert_dialog, container);
        Button btnPositive = v.findViewById(R.id.AlertDlg_BtnPositive);
        Button btnNegative = v.findViewById(R.id.AlertDlg_BtnNegative);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the context given to setContext rather than from getActivity, so
                // that context has to be set before the positive button is pressed.
                startActivity(new Intent(context, NumAuthActivity.class));
                // Dismissed after the activity start is requested, so the dialog does not stay
                // behind the new screen.
                PlayMovieAlert_Dialog.this.dismiss();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayMovieAlert_Dialog.this.dismiss();
            }
        });
        return v;
    }

    /**
     * The caller hands in the context that the positive button later starts the activity from.
     */
    public void setContext(Context context){
        this.context=context;
    }
}
