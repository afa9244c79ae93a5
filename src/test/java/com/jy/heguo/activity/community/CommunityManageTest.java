/*
 * Checks the community management screens under Robolectric by their titles, the intents their
 * entries start, and whether they finish. The menu opens three screens, starts nothing for the
 * invite entry, and finishes on back. The set-manager screen lists twenty numbered sample members
 * and finishes on save. The other screens are only built, and a recursive walk of their view tree
 * must find each one's title text.
 */
package com.jy.heguo.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Activity.ChooseNewPresidentActivity;
import com.jy.heguo.activity.community.Activity.CommunityApplyAuditActivity;
import com.jy.heguo.activity.community.Activity.CommunityApplyFormActivity1;
import com.jy.heguo.activity.community.Activity.CommunityApplyFormActivity2;
import com.jy.heguo.activity.community.Activity.CommunityManageActivity;
import com.jy.heguo.activity.community.Activity.CommunityMemberListActivity;
import com.jy.heguo.activity.community.Activity.CommunityMemeberInfoActivity;
import com.jy.heguo.activity.community.Activity.CommunitySetManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The management menu, setting administrators, and the screens that only show their layout. */
@RunWith(RobolectricTestRunner.class)
public class CommunityManageTest {

    /**
     * Returns the class of the next queued intent and removes it from the queue; if nothing was
     * started, getComponent is called on null and throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theManagementEntriesOpenTheirScreens() {
        CommunityManageActivity manage = Robolectric.buildActivity(CommunityManageActivity.class).setup().get();
        assertEquals("社团管理", ((TextView) manage.findViewById(R.id.tv_title)).getText().toString());
        // Each entry is checked right after its click so every started() call matches the click
        // just made.
        manage.findViewById(R.id.tv_set_manager).performClick();
        assertEquals(CommunitySetManagerActivity.class.getName(), started(manage));
        manage.findViewById(R.id.tv_set_form).performClick();
        assertEquals(CommunityApplyFormActivity2.class.getName(), started(manage));
        manage.findViewById(R.id.tv_apply_audit).performClick();
        assertEquals(CommunityApplyAuditActivity.class.getName(), started(manage));
        manage.findViewById(R.id.tv_invite_friend).performClick();
        // A null result shows the invite entry launched no activity.
        assertNull(shadowOf(manage).getNextStartedActivity());
        manage.findViewById(R.id.ib_back).performClick();
        // Back finishes this screen rather than opening another.
        assertTrue(manage.isFinishing());
    }

    @Test
    public void administratorsAreChosenFromTheLocalMemberList() {
        CommunitySetManagerActivity setManager = Robolectric.buildActivity(CommunitySetManagerActivity.class)
                .setup().get();
        // Idling the main looper lets work posted during setup, such as filling the list, run
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置管理员", ((TextView) setManager.findViewById(R.id.tv_title)).getText().toString());
        ListView members = setManager.findViewById(R.id.lv_set_manage);
        assertEquals(20, members.getCount()); // each member once
        // getChildAt counts from the first visible row, so index 3 is the fourth member only while
        // the list sits at its top; its name and school end in 3, matching its position.
        View row = members.getChildAt(3);
        assertEquals("张三3", ((TextView) row.findViewById(R.id.item_member_name)).getText().toString());
        assertEquals("华师3", ((TextView) row.findViewById(R.id.item_member_school)).getText().toString());
        // Save closes the screen.
        setManager.findViewById(R.id.tv_save).performClick();
        assertTrue(setManager.isFinishing());
    }

    /**
     * Adds the text of every TextView under the view to the list, depth first in child order, and
     * returns that list. Buttons and edit texts are TextViews, so their text counts too; any other
     * non-group view adds nothing.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Builds and resumes the screen, then walks from android.R.id.content, the parent of the
     * activity's own layout, so only texts from that layout are collected.
     */
    private static List<String> shown(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return texts(activity.findViewById(android.R.id.content), new ArrayList<String>());
    }

    @Test
    public void theFormReviewPresidentMemberScreensShowTheirLayout() {
        // contains needs a whole TextView's text to equal the title exactly, not just include it.
        assertTrue(shown(CommunityApplyFormActivity1.class).contains("报名表"));
        assertTrue(shown(CommunityApplyFormActivity2.class).contains("报名表设置"));
        assertTrue(shown(CommunityApplyAuditActivity.class).contains("报名审核"));
        assertTrue(shown(ChooseNewPresidentActivity.class).contains("选择新任社长"));
        assertTrue(shown(CommunityMemeberInfoActivity.class).contains("成员资料"));
        assertTrue(shown(CommunityMemberListActivity.class).contains("社团成员"));
    }
}
