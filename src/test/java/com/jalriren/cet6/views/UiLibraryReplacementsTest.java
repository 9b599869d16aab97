/*
 * Builds third-party views on a bare FragmentActivity, lays them out or clicks their children,
 * then checks positions, selection state, fragment visibility and listener calls. layout()
 * measures a view at an exact width with free height and places it. wheel() and collect() gather
 * the NumberPickers of a dialog depth-first, so index 0 is the leftmost column. withText() finds a
 * view by its text. turn() imitates a user's turn of a wheel. The picker test starts Backend
 * before QuestionActivity is set up, then drives its clock through the dialog the clock opens.
 */
package com.jalriren.cet6.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.QuestionActivity;
import com.jalriren.cet6.adapter.CustomClozeTitleAdapter;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The flow-layout tags, the tab layout and the options picker: through the app's own code where
 * it is in the build (the cloze title rows, the question clock), else the way the drills use them
 * (their screens are not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class UiLibraryReplacementsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * fragment manager. The fragment count checked at the end of the tab test relies on that.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private static void layout(View view, int width) {
        // An EXACTLY width with an UNSPECIFIED height lets the flow layout take as many rows as it
        // needs. Without the layout call that follows, getTop and getLeft would stay 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void clozeTitleTagsReportTheBlankTapped() {
        // CustomClozeTitleAdapter: a row of title tags, blanks show the answer given so far; a tap
        // reports the row and the blank's index (-1 for a word), and the tag toggles its selection.
        SpotReadSentenceClozeUtil sentence = new SpotReadSentenceClozeUtil();
        // Two titles carry blanks, "was___," and "___", so they get answer indices 0 and 1. The
        // first blank shows its given answer "cold" and the second is still empty.
        sentence.setTitles(Arrays.asList("It", "was___,", "a", "___", "day."));
        sentence.setAnswers(Arrays.asList("cold", "sunny"));
        sentence.setMyAnswers(new ArrayList<>(Arrays.asList("cold", "")));
        CustomClozeTitleAdapter adapter = new CustomClozeTitleAdapter(activity, Arrays.asList(sentence), 0, 1, 1, 0);
        final List<String> taps = new ArrayList<>();
        adapter.setOnTagItemClickLisenter(new CustomClozeTitleAdapter.OnTagItemClickLisenter() {
            @Override
            public void onTagItemClickLisenter(int position, int answerPosition) {
                taps.add(position + ":" + answerPosition);
            }
        });
        ListView list = new ListView(activity);
        // A null convertView makes the adapter build a fresh row.
        View row = adapter.getView(0, null, list);
        TagFlowLayout tags = (TagFlowLayout) row.findViewById(R.id.custom_cloze_title_adapter_tag);
        assertEquals(5, tags.getChildCount());
        // withText searches inside the tag, because a tag can be a container around its TextView.
        assertNotNull(withText(tags.getChildAt(1), "cold"));
        assertNotNull(withText(tags.getChildAt(4), "day."));
        tags.getChildAt(3).performClick();
        tags.getChildAt(0).performClick();
        // Both taps are on row 0: child 3 is the second blank and reports index 1, and child 0 is
        // a plain word and reports -1.
        assertEquals(Arrays.asList("0:1", "0:-1"), taps);
        assertTrue(tags.getChildAt(3).isSelected());
        tags.getChildAt(3).performClick();
        assertFalse(tags.getChildAt(3).isSelected());
    }

    @Test
    public void tagFlowLayoutKeepsTheSelectionItsAdapterSets() {
        // SentenceSortFragment: options in rows; a tap adds or removes the option in selectOption
        // (click order), refreshes the tags and consumes the tap; the adapter selects from selectOption.
        final List<String> options = Arrays.asList("I", "have", "been", "learning", "English", "for", "years");
        final List<Integer> selectOption = new ArrayList<>();
        final TagFlowLayout tagFlowLayout = new TagFlowLayout(activity);
        // A one-element holder lets the click listener call notifyDataChanged on the adapter that
        // is created inline in setAdapter.
        final TagAdapter<String>[] adapter = new TagAdapter[1];
        tagFlowLayout.setAdapter(adapter[0] = new TagAdapter<String>(options) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(activity);
                tv.setText(s);
                tv.setWidth(80);
                tv.setHeight(40);
                return tv;
            }

            @Override
            public boolean setSelected(int position, String s) {
                // Selection is read from selectOption each time the tags are rebuilt, so after
                // notifyDataChanged they mirror the list.
                return selectOption.contains(position);
            }
        });
        final List<Integer> tapped = new ArrayList<>();
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                tapped.add(position);
                if (!selectOption.contains(position)) {
                    selectOption.add(position);
                } else {
                    // The cast makes this List.remove(Object), which removes the value.
                    // remove(int) on [3, 0] with position 3 would throw IndexOutOfBoundsException.
                    selectOption.remove((Integer) position);
                }
                adapter[0].notifyDataChanged();
                // Returning true consumes the tap, so the layout does not toggle the selection
                // itself. Selection comes only from the adapter.
                return true;
            }
        });
        layout(tagFlowLayout, 250);
        assertEquals(7, tagFlowLayout.getChildCount());
        // three 80 px tags a row in 250 px
        assertEquals(0, tagFlowLayout.getChildAt(2).getTop());
        // With no margins, 3 × 80 = 240 fits in 250 and a fourth tag would need 320. Children 0 to
        // 2 sit at top 0, 3 to 5 at 40 and 6 at 80, each row being 40 px high.
        assertEquals(40, tagFlowLayout.getChildAt(3).getTop());
        assertEquals(0, tagFlowLayout.getChildAt(3).getLeft());
        assertEquals(80, tagFlowLayout.getChildAt(6).getTop());

        tagFlowLayout.getChildAt(3).performClick();
        tagFlowLayout.getChildAt(0).performClick();
        assertEquals(Arrays.asList(3, 0), tapped);
        // Kept in click order, not sorted: tag 3 was tapped first.
        assertEquals(Arrays.asList(3, 0), selectOption);
        for (int i = 0; i < options.size(); i++) {
            assertEquals("tag " + i, selectOption.contains(i), tagFlowLayout.getChildAt(i).isSelected());
        }
        // The layout wraps each adapter view in a container. The selection reaches the TextView at
        // index 0 of that container.
        assertTrue(((ViewGroup) tagFlowLayout.getChildAt(3)).getChildAt(0).isSelected());
        tagFlowLayout.getChildAt(3).performClick();
        assertEquals(Arrays.asList(0), selectOption);
        assertFalse(tagFlowLayout.getChildAt(3).isSelected());
        assertTrue(tagFlowLayout.getChildAt(0).isSelected());
    }

    @Test
    public void tabLayoutSwitchesFragmentsAndCallsBack() {
        // ErrorWordAllActivity / SentenceOverallErrorActivity: tabs paired with fragments in a container.
        FrameLayout container = new FrameLayout(activity);
        // The container's id must be the one passed to setTabData, because the fragments are
        // placed into the view with that id.
        container.setId(R.id.new_over_all_fl);
        final CommonTabLayout ctl = new CommonTabLayout(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(container);
        root.addView(ctl);
        // The container must be in the activity's view tree for the fragment manager to find it by
        // id.
        activity.setContentView(root);
        final String[] titles = {"听写", "英汉", "汉英"};
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            final int finalI = i;
            tabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return titles[finalI];
                }

                @Override
                public int getTabSelectedIcon() {
                    return R.drawable.again;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return R.drawable.again;
                }
            });
        }
        ArrayList<Fragment> fragments = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
        // The tabs get the same list object that is cleared and refilled later, so the redo below
        // changes it in place.
        ctl.setTabData(tabEntities, activity, R.id.new_over_all_fl, fragments);
        final List<String> calls = new ArrayList<>();
        ctl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                calls.add("select" + position);
            }

            @Override
            public void onTabReselect(int position) {
                calls.add("reselect" + position);
            }
        });
        // the saved tab is restored without a callback
        ctl.setCurrentTab(1);
        // Fragment transactions are posted, so the looper is idled before isHidden is read.
        ShadowLooper.idleMainLooper();
        // One child per tab, in tab order, so getChildAt(2) is the third tab.
        assertEquals(3, ctl.getChildCount());
        assertFalse(fragments.get(1).isHidden());
        assertTrue(fragments.get(0).isHidden() && fragments.get(2).isHidden());
        assertTrue(calls.isEmpty());

        ctl.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("select2"), calls);
        assertFalse(fragments.get(2).isHidden());
        assertTrue(fragments.get(1).isHidden());
        assertTrue(ctl.getChildAt(2).isSelected());
        assertFalse(ctl.getChildAt(1).isSelected());
        // A tap on the tab already current reports a reselect instead of a select. The callback is
        // synchronous, so no idle is needed.
        ctl.getChildAt(2).performClick();
        assertEquals(Arrays.asList("select2", "reselect2"), calls);

        // Redo in SentenceOverallErrorActivity: new fragments on the same tabs, back on the stored tab.
        List<Fragment> old = new ArrayList<>(fragments);
        fragments.clear();
        fragments.addAll(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
        ctl.setTabData(tabEntities, activity, R.id.new_over_all_fl, fragments);
        ctl.setCurrentTab(0);
        ShadowLooper.idleMainLooper();
        for (Fragment f : old) {
            assertFalse(f.isAdded());
        }
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(1).isHidden() && fragments.get(2).isHidden());
        // Exactly three fragments remain, so setTabData removed the old ones rather than only
        // hiding them.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    private static NumberPicker wheel(Dialog dialog, int index) {
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // The order is depth-first, so index 0 is the first column. A missing index throws
        // IndexOutOfBoundsException.
        return wheels.get(index);
    }

    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first match depth-first, or null. A caller that clicks the result fails with a
     * NullPointerException when the text is absent.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickerReturnsTheOptionsChosen() {
        final List<int[]> chosen = new ArrayList<>();
        OnOptionsSelectListener listener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                chosen.add(new int[]{options1, options2, options3});
            }
        };
        // QuestionActivity's clock: one column of minutes; index 3 is 15 minutes and starts the countdown.
        Backend.start();
        // setup() runs the activity's lifecycle with mId "12"; Backend is started before that.
        QuestionActivity question = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(activity, QuestionActivity.class).putExtra("mId", "12")).setup().get();
        TextView clock = (TextView) question.findViewById(R.id.question_clock);
        clock.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(13, wheel(dialog, 0).getDisplayedValues().length);
        assertEquals("15分钟", wheel(dialog, 0).getDisplayedValues()[3]);
        // Only one column is used, so the second wheel is hidden.
        assertEquals(View.GONE, wheel(dialog, 1).getVisibility());
        // The value is turned in the user's way so the picker's listener sees it; 确定 then confirms
        // it.
        turn(wheel(dialog, 0), 3);
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("15:00", clock.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds of looper time take two seconds off 15:00, one per tick.
        assertEquals("14:58", clock.getText().toString());
        // the same picker again; 停止 stops the clock
        clock.performClick();
        // The clock reuses its picker dialog instead of building a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        turn(wheel(dialog, 0), 0);
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        assertEquals("00:00", clock.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The clock stays at 00:00 after time passes, so the countdown was cancelled, not just
        // reset.
        assertEquals("00:00", clock.getText().toString());

        // SettingView's school picker: district, kind, school; the later columns follow the first.
        ArrayList<ProvinceBean> districts = new ArrayList<>(Arrays.asList(new ProvinceBean("0", "光明区"), new ProvinceBean("1", "宝安区")));
        ArrayList<ArrayList<String>> kinds = new ArrayList<>();
        kinds.add(new ArrayList<>(Arrays.asList("小学", "中学")));
        kinds.add(new ArrayList<>(Arrays.asList("小学", "中学", "大学")));
        ArrayList<ArrayList<ArrayList<ProvinceBean>>> schools = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            ArrayList<ArrayList<ProvinceBean>> byKind = new ArrayList<>();
            for (int k = 0; k < kinds.get(d).size(); k++) {
                // Ids and names encode district, kind and school index. District 1, kind 2, second
                // school gives id "121" and name "学校12乙".
                byKind.add(new ArrayList<>(Arrays.asList(new ProvinceBean(d + "" + k + "0", "学校" + d + k + "甲"),
                        new ProvinceBean(d + "" + k + "1", "学校" + d + k + "乙"))));
            }
            schools.add(byKind);
        }
        OptionsPickerView schoolPicker = new OptionsPickerBuilder(activity, listener)
                .setTitleText("城市选择").setSelectOptions(0, 1).build();
        schoolPicker.setPicker(districts, kinds, schools);
        schoolPicker.show();
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "城市选择"));
        assertEquals("宝安区", wheel(dialog, 0).getDisplayedValues()[1]);
        assertEquals(1, wheel(dialog, 1).getValue());
        assertEquals("学校01甲", wheel(dialog, 2).getDisplayedValues()[0]);
        turn(wheel(dialog, 0), 1);
        // Turning the first wheel reloads the second with that district's kinds: three for
        // district 1.
        assertEquals(3, wheel(dialog, 1).getDisplayedValues().length);
        turn(wheel(dialog, 1), 2);
        assertEquals("学校12乙", wheel(dialog, 2).getDisplayedValues()[1]);
        // A plain setValue is enough on the last wheel: no column depends on it, and 确定 reads its
        // current value.
        wheel(dialog, 2).setValue(1);
        withText(dialog.getWindow().getDecorView(), "确定").performClick();
        int[] c = chosen.get(0);
        assertEquals("[1, 2, 1]", Arrays.toString(c));
        // The reported indices lead back into the same nested lists, from the district to the kind
        // to the school.
        assertEquals("学校12乙", schools.get(c[0]).get(c[1]).get(c[2]).getName());
    }

    /** The user turns the wheel to newVal: NumberPicker tells its listener only on a user's turn. */
    private static void turn(NumberPicker picker, int newVal) {
        // oldVal is read before setValue so the listener gets the real previous value.
        int oldVal = picker.getValue();
        picker.setValue(newVal);
        try {
            // Reads the platform NumberPicker's private listener field. A renamed field becomes an
            // AssertionError, and a picker with no listener makes f.get return null, which then
            // throws a NullPointerException.
            java.lang.reflect.Field f = NumberPicker.class.getDeclaredField("mOnValueChangeListener");
            f.setAccessible(true);
            ((NumberPicker.OnValueChangeListener) f.get(picker)).onValueChange(picker, oldVal, newVal);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
