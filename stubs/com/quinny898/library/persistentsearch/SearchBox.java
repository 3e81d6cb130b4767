// Stand-in for the persistent-search library's search box: field, mic/close buttons, result list.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class SearchBox extends LinearLayout {
    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String searchTerm);

        void onResultClick(SearchResult result);

        void onSearchCleared();
    }

    private final EditText field;
    private final ImageButton mic;
    private final ArrayAdapter<SearchResult> adapter;
    private SearchListener listener;
    private MenuListener menuListener;

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
        LinearLayout row = new LinearLayout(context);
        field = new EditText(context);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        row.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mic = button(row, android.R.drawable.ic_btn_speak_now, "Voice search");
        mic.setVisibility(GONE);
        button(row, android.R.drawable.ic_menu_close_clear_cancel, "Close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onSearchClosed();
                }
            }
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setId(R.id.results);
        adapter = new ArrayAdapter<SearchResult>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onResultClick(adapter.getItem(position));
                }
            }
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onSearchTermChanged(s.toString());
                    if (s.length() == 0) {
                        listener.onSearchCleared();
                    }
                }
            }
        });
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) {
                    listener.onSearch(field.getText().toString());
                }
                return true;
            }
        });
    }

    private ImageButton button(LinearLayout row, int icon, String description) {
        ImageButton b = new ImageButton(getContext());
        b.setImageResource(icon);
        b.setContentDescription(description);
        row.addView(b);
        return b;
    }

    /**
     * Shows the box at once and ignores the id and activity, whereas the library runs a circular
     * reveal animation from the menu item.
     */
    public void revealFromMenuItem(int id, Activity activity) {
        setVisibility(VISIBLE);
        field.requestFocus();
        if (listener != null) {
            listener.onSearchOpened();
        }
    }

    /**
     * Hides at once and ignores the activity, whereas the library animates the hide; unlike the
     * Close button, this sends no onSearchClosed here.
     */
    public void hideCircularly(Activity activity) {
        setVisibility(GONE);
    }

    /**
     * Every added result stays listed whatever is typed, whereas the library filters its
     * suggestions against the search text.
     */
    public void addSearchable(SearchResult result) {
        adapter.add(result);
    }

    public void clearSearchable() {
        adapter.clear();
    }

    public void setLogoText(String text) {
        field.setHint(text);
    }

    /**
     * The listener is kept but never called, since this box has no menu button; the library calls
     * onMenuClick when its menu icon is tapped.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    public void enableVoiceRecognition(final Activity activity) {
        mic.setVisibility(VISIBLE);
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                activity.startActivityForResult(intent, 1234);
            }
        });
    }

    public void populateEditText(String text) {
        field.setText(text);
    }
}
