/*
 * Binds one switch to the backdropStatus flag in TinyDB. The switch starts from the stored value,
 * which is false when it was never set. Each change is written at once, so there is no save step
 * and a MainActivity started afterwards sees the new value.
 */
package in.callator.wallmax;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import in.callator.toolbox.AppController;

import xyz.kushal.wallmax.R;

/**
 * One switch: the blurred backdrop that MainActivity and GalleryFragment read as backdropStatus.
 */
public class UserSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        SwitchCompat backdropSwitch = (SwitchCompat) findViewById(R.id.backdrop_switch);
        backdropSwitch.setChecked(AppController.getInstance().getTinyDb().getBoolean("backdropStatus", false));
        backdropSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppController.getInstance().getTinyDb().putBoolean("backdropStatus", b);
            }
        });
    }
}
