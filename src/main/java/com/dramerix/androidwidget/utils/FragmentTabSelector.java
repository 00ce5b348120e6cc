/*
 * Switches which fragment of a list is shown in one container as the buttons of a RadioGroup are
 * checked. The constructor adds the first fragment and maps each button id to its child position.
 * onCheckedChanged turns the checked id into a fragment index, adds that fragment on first use,
 * shows it and hides the others through showTab, then tells an optional listener. currentTab holds
 * the shown index and sets the slide direction that obtainFragmentTransaction picks, so it must
 * change only after that transaction is built. The order of buttons in the group must match the
 * order of the fragment list.
 */
package com.dramerix.androidwidget.utils;

import android.util.SparseIntArray;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dramerix.androidwidget.R;

import java.util.List;

/**
 * Fragment tab 选择类
 */
public class FragmentTabSelector implements RadioGroup.OnCheckedChangeListener {

    private List<Fragment> fragments;
    private FragmentActivity fragmentActivity;
    private RadioGroup mRadioGroup;
    /**
     * Maps a button's view id to its child position in the group, which is also its index into
     * fragments.
     */
    private SparseIntArray mListRadioId;    // 按钮id集合
    /**
     * Starts at 0, matching the fragment the constructor adds.
     */
    private int currentTab;                 // 当前的Fragment位置
    private int fragmentContentId;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;     // 被选中的回调，供外部使用

    public FragmentTabSelector(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup mRadioGroup) {
        this.fragments = fragments;
        this.mRadioGroup = mRadioGroup;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;

        // 默认显示第一个
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // Only fragment 0 is added here; each other fragment is added the first time its button is
        // checked. An empty list throws here.
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();

        // 存储按钮id
        initListRadioId();
        // Set after the map is built, so a check event always finds every button id stored.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    private void initListRadioId() {
        mListRadioId = new SparseIntArray();
        // Child position i becomes the fragment index, so the third child maps to
        // fragments.get(2).
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            mListRadioId.put(mRadioGroup.getChildAt(i).getId(), i);//存入RadioGroup中所有按钮的id;
        }
    }

    /**
     * 外部手动设置选中某一项
     */
    public void setSelected(int position) {
        int count = mRadioGroup.getChildCount();
        // A position at or past the child count is ignored. Checking the button fires
        // onCheckedChanged through the group listener, which does the switch.
        if (position < count) {
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
            radioButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // SparseIntArray.get returns 0 for an id it does not hold, so an unknown id selects the
        // first fragment.
        int index = mListRadioId.get(checkedId);
        Fragment fragment = fragments.get(index);
        // Built before showTab updates currentTab, so the animation compares the new index with
        // the old one.
        FragmentTransaction ft = obtainFragmentTransaction(index);
        // currentTab still holds the previous index here, so this is the fragment being left.
        getCurrentFragment().onPause();     // 暂停当前显示的Fragment

        // 判断新的是否已经添加
        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            ft.add(fragmentContentId, fragment);
        }
        // showTab commits its own show and hide transactions; this ft carries only the add, if
        // any.
        showTab(index);
        ft.commit();

        // 提供给外部需要的地方使用
        if (onRgsExtraCheckedChangedListener != null) {
            onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, index);
        }
    }

    private void showTab(int position) {
        for (int offset = 0; offset < fragments.size(); offset++) {
            Fragment fragment = fragments.get(offset);
            // One transaction per fragment, all with the same direction, because currentTab stays
            // unchanged until the loop ends.
            FragmentTransaction ft = obtainFragmentTransaction(position);

            // 如果当前下标position等于下标offset,则显示,否则为隐藏状态
            if (position == offset) {
                //显示出fragment
                ft.show(fragment);
            } else {
                //隐藏fragment
                ft.hide(fragment);
            }
            ft.commit();
        }
        //更新目标
        currentTab = position;
    }

    /**
     * 获取一个带动画的事务，根据状态判断左右滑动切换动画
     */
    private FragmentTransaction obtainFragmentTransaction(int position) {
        // Example: going from tab 0 to tab 2 picks the left-sliding pair; going from 2 to 0, or to
        // the same index, picks the right-sliding pair.
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // 设置切换动画
        if (position > currentTab) {
            ft.setCustomAnimations(R.anim.fragment_tab_selector_slide_left_in, R.anim.fragment_tab_selector_slide_left_out);
        } else {
            ft.setCustomAnimations(R.anim.fragment_tab_selector_slide_right_in, R.anim.fragment_tab_selector_slide_right_out);
        }
        return ft;
    }

    /**
     * 获取当前显示的Fragment下标
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Throws if currentTab is outside the fragment list.
     */
    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public interface OnRgsExtraCheckedChangedListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);

    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }
}
