/*
 * Runs the search screen: an edit box above one container that shows either a guide fragment with
 * history and hot keywords or a result fragment, one at a time. Clearing the text shows the guide.
 * The keyboard search action, Enter, or a tapped bubble runs performSearch, which brings up the
 * result fragment and gives it a listener that broadcasts the keyword locally. performSearch also
 * stores the keyword in a JSON history list in shared preferences, the list the guide reads.
 * showFragment and findVisibleFragment hide other visible fragments before showing or adding the
 * target. Back from results clears the text, which brings the guide back; back from the guide
 * falls through to the default.
 */
package com.talviren.bluervoice.home.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.SharePreferenceUtils;
import com.talviren.bluervoice.view.BubbleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements SearchGuideFragment.OnBubbleClickListener {
    @ViewInject(R.id.home_search_et)
    EditText searchEditText;
    private InputMethodManager inputMethodManager;
    private Gson gson = new Gson();

    /**
     * Looks up the fragment by tag, or else creates one from clazz, shows it and returns it. It
     * returns null when either argument is null. If the visible fragment already has this tag,
     * nothing is committed. Example: the guide is visible and the result tag is asked for, so the
     * guide is hidden, then the result fragment is shown if the manager has it, or added to
     * search_container if not.
     */
    private Fragment showFragment(Class clazz, String tag) {
        Fragment fragment = null;
        if (clazz != null && tag != null) {
            fragment = findVisibleFragment();
            boolean success = false;
            if (fragment != null) {
                if (!tag.equals(fragment.getTag())) {
                    beginTransaction(false).hide(fragment).commit();
                } else {
                    success = true;
                }
            }
            if (!success) {
                fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    beginTransaction(false).show(fragment).commit();
                } else {
                    try {
                        // newInstance needs a public no-argument constructor. If it throws, the
                        // error is printed and null is returned, which the callers' instanceof
                        // checks skip.
                        fragment = (Fragment) clazz.newInstance();
                        beginTransaction(false).add(R.id.search_container, fragment, tag).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fragment;
    }

    @SuppressLint({"CommitTransaction", "PrivateResource"})
    private FragmentTransaction beginTransaction(boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom,
                    R.anim.abc_shrink_fade_out_from_bottom);
        }
        return transaction;
    }

    /**
     * A blank or whitespace-only key shows a toast and returns, with no fragment switch and no
     * history write. The new listener captures this key, so each search replaces the result
     * fragment's listener with one for the latest keyword.
     */
    private void performSearch(final String key) {
        if (key.trim().isEmpty()) {
            Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        getInputMethodManager().hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        Fragment fragment = showFragment(SearchResultFragment.class, SearchResultFragment.class.getSimpleName());
        if (fragment instanceof SearchResultFragment) {
            ((SearchResultFragment) fragment).setOnRefreshListener(new SearchResultFragment.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Intent intent = new Intent();
                    intent.setAction("com.talviren.bluervoice.ACTION_SEARCH_CONTENT");
                    intent.putExtra("com.talviren.bluervoice.ACTION_SEARCH_CONTENT", key);
                    LocalBroadcastManager.getInstance(SearchActivity.this).sendBroadcast(intent);
                }
            });
            String searchHistoryStr;
            searchHistoryStr = SharePreferenceUtils.getInstance(this).getString("com.talviren.bluervoice.SHARE_SEARCH_HISTORY_STR");
            // The stored value is a JSON array of strings. An absent or empty result falls into
            // the first branch below, which starts a fresh list.
            List<String> searchHistories = gson.fromJson(searchHistoryStr, new TypeToken<List<String>>() {
            }.getType());
            // The latest keyword goes first; a new keyword caps the history at 10 entries
            if (searchHistories == null || searchHistories.isEmpty()) {
                searchHistories = new ArrayList<>();
                searchHistories.add(0, key);
            } else if (!searchHistories.get(0).equals(key)) {
                boolean exist = false;
                for (int i = 0; i < searchHistories.size(); i++) {
                    if (searchHistories.get(i).equals(key)) {
                        searchHistories.remove(i);
                        searchHistories.add(0, key);
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    searchHistories.add(0, key);
                    if (searchHistories.size() > 10) {
                        searchHistories = searchHistories.subList(0, 10);
                    }
                }
            }
            // The list is serialized and saved on every non-blank search, even when its order did
            // not change.
            String searchJsonStr = gson.toJson(searchHistories);
            SharePreferenceUtils.getInstance(this).put("com.talviren.bluervoice.SHARE_SEARCH_HISTORY_STR", searchJsonStr);
        }
    }

    /**
     * This shows the guide fragment and routes its bubble clicks back to this
     * activity.
     */
    private void showGuideFragment() {
        Fragment fragment = showFragment(SearchGuideFragment.class, SearchGuideFragment.class.getSimpleName());
        // Set on every call, so both a guide created just now by showFragment and one reused by
        // tag forward their clicks.
        if (fragment instanceof SearchGuideFragment) {
            ((SearchGuideFragment) fragment).setOnBubbleClickListener(this);
        }
    }

    @Event(R.id.cancel_tv)
    private void onCancelClick(View v) {
        onBackPressed();
    }

    // Returns the first visible fragment and hides any further visible ones
    private Fragment findVisibleFragment() {
        Fragment foundFragment = null;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // A null list from the fragment manager returns null.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (!fragment.isHidden()) {
                    if (foundFragment != null) {
                        // Hiding every extra visible fragment leaves showFragment a single visible
                        // fragment to hide.
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    } else {
                        foundFragment = fragment;
                    }
                }
            }
        }
        return foundFragment;
    }

    @Override
    public void onBubbleClick(BubbleView sender, String keyword, int position) {
        performSearch(keyword);
        searchEditText.setText(keyword);
        searchEditText.setSelection(keyword.length());
    }

    @Override
    public void initContent() {
        // The keyboard's search action or a key event with Enter both search the current text.
        // Returning true consumes the event; other actions fall through.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    performSearch(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Only the empty case acts. Typing characters neither searches nor switches
                // fragments.
                if (key.isEmpty()) {
                    showGuideFragment();
                }
            }
        });
        // Runs after the watcher is added, so the resulting empty afterTextChanged shows the guide
        // fragment when the screen opens.
        searchEditText.setText("");
    }

    public InputMethodManager getInputMethodManager() {
        // The service is fetched once, on first use, and cached.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    @Override
    public void onBackPressed() {
        // When results are visible, clearing the text makes the watcher show the guide instead of
        // leaving the screen. Any other visible fragment lets the default back handling run.
        Fragment currentFragment = findVisibleFragment();
        if (currentFragment.getClass().equals(SearchResultFragment.class)) {
            searchEditText.setText("");
        } else {
            super.onBackPressed();
        }
    }
}
