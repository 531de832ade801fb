package lanrorio.elektronagl.at.elektronagl;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Diese Klasse zeigt das TimeFragment fuer einen neuen oder zu bearbeitenden Eintrag an
 */

public class NewEntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment timeFragment = new TimeFragment();
        // Passes the caller's extras on unchanged, so the fragment reads the same keys the intent
        // carries.
        timeFragment.setArguments(getIntent().getExtras()); //SELECTED_DATE_KEY, IS_EDITING_MODE, EDITING_ID
        getSupportFragmentManager().beginTransaction().
                replace(android.R.id.content, timeFragment).
                commit();
    }
}
