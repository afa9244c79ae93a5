/*
 * Drives the community screens under Robolectric and checks where each click leads, using the
 * intents started and the latest toast. The home list of three rows opens the details screen, and
 * its buttons open the query, province and add screens. On the province screen, the checked rows,
 * or all rows after the select-all box, are joined with commas in list order into a toast, and the
 * submit leads to the city screen, which works the same way. Empty selections give a prompt and
 * open nothing.
 */
package com.jy.heguo.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jy.heguo.R;
import com.jy.heguo.activity.community.Activity.CommunityAddActivity;
import com.jy.heguo.activity.community.Activity.CommunityCityActivity;
import com.jy.heguo.activity.community.Activity.CommunityDetailsActivity;
import com.jy.heguo.activity.community.Activity.CommunityHomeActivity;
import com.jy.heguo.activity.community.Activity.CommunityProvinceActivity;
import com.jy.heguo.activity.community.Activity.CommunityQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The community home page and what it opens: search, the province and city filters, "add community". */
@RunWith(RobolectricTestRunner.class)
public class CommunityHomeTest {

    /**
     * Returns the class name of the next queued started intent; getNextStartedActivity removes it
     * from the queue, so successive calls see launches in order, and an empty queue makes
     * getComponent throw on null.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks a row as a user would, passing the position as the id. The looper is idled first so
     * the list has laid out its children, because getChildAt only returns rows that are laid out,
     * counted from the first visible one. It is idled again afterwards so posted work such as
     * toasts finishes before the assertions.
     */
    private static void clickRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomePageListsCommunitiesAndOpensEachScreen() {
        // setup() takes the activity through create, start, resume and visible, so the list is
        // attached and bound before it is read.
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.community_home_content);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.community_home_home).getVisibility());
        assertEquals(3, list.getCount());

        // Each launch is asserted right after its click, because started() consumes intents in
        // launch order and would otherwise report an earlier one.
        clickRow(list, 1);
        assertEquals(CommunityDetailsActivity.class.getName(), started(home));
        home.findViewById(R.id.QueryCommunity).performClick();
        assertEquals(CommunityQueryActivity.class.getName(), started(home));
        home.findViewById(R.id.community_home_provinces).performClick();
        assertEquals(CommunityProvinceActivity.class.getName(), started(home));
        home.findViewById(R.id.community_home_buoy).performClick();
        assertEquals(CommunityAddActivity.class.getName(), started(home));
    }

    @Test
    public void searchToastsTheTypedText() {
        CommunityQueryActivity query = Robolectric.buildActivity(CommunityQueryActivity.class).setup().get();
        ((EditText) query.findViewById(R.id.community_query_content)).setText("篮球");
        // The toast is the typed text behind the prefix "查询", so "篮球" gives "查询篮球".
        query.findViewById(R.id.community_query_perform).performClick();
        assertEquals("查询篮球", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenProvincesAreSubmittedThenTheCitiesAre() {
        CommunityProvinceActivity province = Robolectric.buildActivity(CommunityProvinceActivity.class).setup().get();
        ListView provinces = province.findViewById(R.id.province_community_content);
        // Rows 0 and 2 are picked, and the toast names them in list order rather than click order:
        // "浙江省,安徽省".
        clickRow(provinces, 0);
        clickRow(provinces, 2);
        province.findViewById(R.id.province_community_submit).performClick();
        assertEquals("浙江省,安徽省", ShadowToast.getTextOfLatestToast());
        // The intent to the city screen is kept and later used to build that screen, so it gets
        // whatever extras the province screen put in.
        Intent toCities = shadowOf(province).getNextStartedActivity();
        assertEquals(CommunityCityActivity.class.getName(), toCities.getComponent().getClassName());

        // The select-all box checks all seven provinces, so the next submit lists every name in
        // list order.
        province.findViewById(R.id.province_com_checkbox).performClick();
        province.findViewById(R.id.province_community_submit).performClick();
        assertEquals("浙江省,江苏省,安徽省,湖南省,北京,河北省,四川省", ShadowToast.getTextOfLatestToast());

        CommunityCityActivity city = Robolectric.buildActivity(CommunityCityActivity.class, toCities).setup().get();
        ListView cities = city.findViewById(R.id.city_community_content);
        // Rows 1 and 4 give "南京,秦皇岛"; select-all then lists all seven cities.
        clickRow(cities, 1);
        clickRow(cities, 4);
        city.findViewById(R.id.city_community_submit).performClick();
        assertEquals("南京,秦皇岛", ShadowToast.getTextOfLatestToast());
        city.findViewById(R.id.city_com_checkbox).performClick();
        city.findViewById(R.id.city_community_submit).performClick();
        assertEquals("苏州,南京,长沙,石家庄,秦皇岛,唐山,成都", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterTheCityPickerTheProvinceBoxesShowTheProvincesChosen() {
        CommunityProvinceActivity province = Robolectric.buildActivity(CommunityProvinceActivity.class).setup().get();
        ListView provinces = province.findViewById(R.id.province_community_content);
        // Row 3 is picked before a separate city screen is built without an intent and one of its
        // rows is clicked.
        clickRow(provinces, 3);
        CommunityCityActivity city = Robolectric.buildActivity(CommunityCityActivity.class).setup().get();
        clickRow((ListView) city.findViewById(R.id.city_community_content), 0);
        // The city click must leave the province choice alone, so after row 4 is added exactly
        // rows 3 and 4 are checked.
        clickRow(provinces, 4);
        // Getting each view with no recycled view means the checkbox reflects the adapter's data
        // rather than a stale child.
        for (int i = 0; i < 7; i++) { // each row as the list binds it
            View row = provinces.getAdapter().getView(i, null, provinces);
            assertEquals(i == 3 || i == 4, ((CheckBox) row.findViewById(R.id.province_checkbox)).isChecked());
        }
        province.findViewById(R.id.province_community_submit).performClick();
        assertEquals("湖南省,北京", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittingNoneOrUncheckingAllAsksForOneAndOpensNothing() {
        CommunityProvinceActivity province = Robolectric.buildActivity(CommunityProvinceActivity.class).setup().get();
        // Submitting with nothing chosen toasts the prompt.
        province.findViewById(R.id.province_community_submit).performClick();
        assertEquals("请至少选择一个省！", ShadowToast.getTextOfLatestToast());
        ListView provinces = province.findViewById(R.id.province_community_content);
        // Clicking row 3 twice unchecks it, and turning select-all on and then off leaves nothing
        // chosen, so the second submit gives the same prompt.
        clickRow(provinces, 3);
        clickRow(provinces, 3);
        province.findViewById(R.id.province_com_checkbox).performClick();
        province.findViewById(R.id.province_com_checkbox).performClick();
        province.findViewById(R.id.province_community_submit).performClick();
        assertEquals("请至少选择一个省！", ShadowToast.getTextOfLatestToast());
        // A null result shows that neither submit queued a launch of the city screen.
        assertNull(shadowOf(province).getNextStartedActivity());
    }

    @Test
    public void addingACommunityPicksATypeLabelAndTheImages() {
        CommunityAddActivity add = Robolectric.buildActivity(CommunityAddActivity.class).setup().get();
        AdapterView<?> labels = add.findViewById(R.id.community_add_gridview);
        // The grid holds eight labels, and clicking index 3 toasts that label's text.
        assertEquals(8, labels.getCount());
        clickRow(labels, 3);
        assertEquals("篮球", ShadowToast.getTextOfLatestToast());
        // The head-image and background buttons only toast their captions here, and submit reports
        // success with no fields filled.
        add.findViewById(R.id.community_add_headimg).performClick();
        assertEquals("社团头像", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.community_add_bgimg).performClick();
        assertEquals("社团背景", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.community_add_submit).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
