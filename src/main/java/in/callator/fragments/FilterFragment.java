/*
 * Shows a filter panel whose spinners and checkboxes edit saved search preferences. onCreateView
 * reads each stored value into the fields and uses them to set up the widgets. It then attaches
 * listeners that write every change straight back to the same TinyDb keys, so nothing waits for
 * apply. The boolean keys are the ones ApiBuilder.getCategoryAndPurity reads, and the sort and
 * resolution strings are stored as query fragments starting with '&'. The apply button only
 * collapses the host activity's chat head container and saves nothing itself.
 */
package in.callator.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.flipkart.chatheads.ui.ChatHeadContainer;
import com.flipkart.chatheads.ui.MinimizedArrangement;

import in.callator.toolbox.AppController;
import in.callator.wallmax.MainActivity;

import xyz.kushal.wallmax.R;

public class FilterFragment extends Fragment {
    /**
     * Saved spinner positions, read once in onCreateView to restore each spinner's selection; the
     * listeners do not update them.
     */
    int sortPos, resPos;
    /**
     * Saved flags used only to set the checkboxes' starting state; the checkbox listeners write to
     * storage but leave these fields as first read.
     */
    boolean ske, sfw, gen, ani, peo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These defaults match those in ApiBuilder, so a fresh install shows the same flags that
        // the query uses; change both together.
        ske = AppController.getInstance().getTinyDb().getBoolean("ske",false);
        sfw = AppController.getInstance().getTinyDb().getBoolean("sfw",true);
        gen = AppController.getInstance().getTinyDb().getBoolean("gen",true);
        ani = AppController.getInstance().getTinyDb().getBoolean("ani",false);
        peo = AppController.getInstance().getTinyDb().getBoolean("peo",false);
        sortPos = AppController.getInstance().getTinyDb().getInt("sortPosition",0);
        resPos = AppController.getInstance().getTinyDb().getInt("resolutionPosition",0);

        View v = inflater.inflate(R.layout.fragment_filter,container,false);

        final Spinner sortSpinner = (Spinner) v.findViewById(R.id.sort_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.sort_type_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sortSpinner.setAdapter(adapter);
        // The saved index is restored before the listener is attached, but a Spinner still reports
        // its selection to the listener once laid out, so the sort string is written on first
        // display as well.
        sortSpinner.setSelection(sortPos);
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Both the index, for restoring the spinner, and the derived query fragment are
                // stored, so the two stay in step.
                AppController.getInstance().getTinyDb().putInt("sortPosition",position);
                String stringPos = sortSpinner.getSelectedItem().toString();
                stringPos = "&sorting="+stringPos;
                // Spaces become underscores, so an item reading date added is stored as
                // &sorting=date_added.
                stringPos = stringPos.replace(" ","_");
                AppController.getInstance().getTinyDb().putString("sort",stringPos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        final Spinner resolutionSpinner = (Spinner) v.findViewById(R.id.resolution_spinner);
        ArrayAdapter<CharSequence> resolutionAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.resolution_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        resolutionSpinner.setAdapter(resolutionAdapter);
        resolutionSpinner.setSelection(resPos);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                AppController.getInstance().getTinyDb().putInt("resolutionPosition",position);
                String stringPos = resolutionSpinner.getSelectedItem().toString();
                // The Resolution entry means no filter, so an empty string is stored in place of a
                // fragment; any other item, say 1920x1080, is stored as &resolutions=1920x1080.
                if(stringPos.equals("Resolution")) {
                    stringPos = "";
                    AppController.getInstance().getTinyDb().putString("resolution",stringPos);
                }
                else {
                    stringPos = "&resolutions="+stringPos;
                    AppController.getInstance().getTinyDb().putString("resolution",stringPos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CheckBox generalCheckbox = (CheckBox) v.findViewById(R.id.general_checkbox);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // trigger a write.
        generalCheckbox.setChecked(gen);
        generalCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state is stored as is under the key ApiBuilder reads for this
                // category, and the next query built picks it up.
                if(!b)
                    AppController.getInstance().getTinyDb().putBoolean("gen",false);
                else
                    AppController.getInstance().getTinyDb().putBoolean("gen",true);
            }
        });

        CheckBox peopleCheckbox = (CheckBox) v.findViewById(R.id.people_checkbox);
        peopleCheckbox.setChecked(peo);
        peopleCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!b)
                    AppController.getInstance().getTinyDb().putBoolean("peo",false);
                else
                    AppController.getInstance().getTinyDb().putBoolean("peo",true);
            }
        });

        CheckBox animeCheckbox = (CheckBox) v.findViewById(R.id.anime_checkbox);
        animeCheckbox.setChecked(ani);
        animeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!b)
                    AppController.getInstance().getTinyDb().putBoolean("ani",false);
                else
                    AppController.getInstance().getTinyDb().putBoolean("ani",true);
            }
        });

        // sfw and ske together make up the purity part of the query in ApiBuilder.
        CheckBox sfwCheckbox = (CheckBox) v.findViewById(R.id.sfw_checkbox);
        sfwCheckbox.setChecked(sfw);
        sfwCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!b)
                    AppController.getInstance().getTinyDb().putBoolean("sfw",false);
                else
                    AppController.getInstance().getTinyDb().putBoolean("sfw",true);
            }
        });

        CheckBox sketchyCheckbox = (CheckBox) v.findViewById(R.id.sketchy_checkbox);
        sketchyCheckbox.setChecked(ske);
        sketchyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!b)
                    AppController.getInstance().getTinyDb().putBoolean("ske",false);
                else
                    AppController.getInstance().getTinyDb().putBoolean("ske",true);
            }
        });

        Button applyButton = (Button) v.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the host to MainActivity, so any other host throws ClassCastException.
                // Switching the container to MinimizedArrangement collapses the panel, because
                // every choice was already saved by the listeners.
                ChatHeadContainer chatContainer = ((MainActivity)getActivity()).getChatContainer();
                chatContainer.setArrangement(MinimizedArrangement.class, null);
            }
        });
        return v;
    }
}
