/*
 * Drives the receive-address screens under Robolectric against a server started before each test,
 * and checks the outcome by posting the same requests the app sends. addAddress seeds an address
 * directly and is public so other tests can reuse it. addresses reads the first page back, so
 * assertions can see what the server stored. pick fills the province, city and area fields from
 * popup lists whose rows arrive from the server. form opens the add or edit screen and waits until
 * the profile has filled it. Every test logs in first because each request carries the member id.
 */
package com.jy.heguo.activity.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.common.manager.UserManager;
import com.jy.heguo.common.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Receive addresses: added with areas from the server, listed, made the default, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Runs before every test, so each request below has a server to answer it.
     */
    @Before
    public void server() {
        TestSupport.startServer();
    }

    /** What AddReceiveAddressActivity sends for a new address. */
    public static void addAddress(Context ctx, String linkman, String phone, String detail) throws Exception {
        // The area names and IDs are fixed. defaultAddress goes out as "0", yet the list test
        // finds the first of three added addresses ticked as the default, so the stored flag is
        // not simply the one sent.
        HashMap<String, Object> p = new HashMap<String, Object>();
        // Appending "" sends the member id as a string; it has to be set by logIn before this
        // call.
        p.put("userID", UserManager.getMemberId(ctx) + "");
        p.put("province", "浙江省");
        p.put("city", "杭州市");
        p.put("county", "滨江区");
        p.put("provinceID", 2);
        p.put("cityID", 4);
        p.put("detailAddress", detail);
        p.put("phoneNumber", phone);
        p.put("defaultAddress", "0");
        p.put("postcode", "");
        p.put("linkman", linkman);
        // postCommon returns a map whose "json" entry is the parsed reply; any result other than 1
        // fails the calling test right here.
        JSONObject json = (JSONObject) HttpUtils.postCommon(ctx.getString(R.string.URL_addConsigneeAddress), p, ctx).get("json");
        assertEquals(1, json.getInt("result"));
    }

    /**
     * Asks for page index 1 with 10 per page, so at most ten addresses come back. The "data" array
     * keeps the server's order, and the tests index into it by position.
     */
    static JSONArray addresses(Context ctx) throws Exception {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("userID", UserManager.getMemberId(ctx) + "");
        p.put("index", 1);
        p.put("pageCount", 10);
        return ((JSONObject) HttpUtils.postCommon(ctx.getString(R.string.URL_queryConsigneeAddress), p, ctx).get("json"))
                .getJSONArray("data");
    }

    /** Taps the field and picks the named row of the area list the server sent. */
    private static void pick(AddReceiveAddressActivity activity, int field, String name) throws Exception {
        // A fixed 600 ms pause comes before each tap. The popup is then polled, because its rows
        // are filled in only once the server's area list has arrived.
        Thread.sleep(600);
        activity.findViewById(field).performClick();
        // A one-element array lets the lambda, which may capture only effectively final locals,
        // hand the popup it found back to this method.
        final PopupWindow[] popup = new PopupWindow[1];
        TestSupport.waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing() && ((ListView) popup[0].getContentView()).getAdapter().getCount() > 0);
        ListView list = (ListView) popup[0].getContentView();
        // Rows are built fresh through getView(i, null, list) rather than read from laid-out
        // children, so rows that are off screen are compared too. The item_tv text has to match
        // exactly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_tv);
            if (row.getText().toString().equals(name)) {
                // Position and id are both i. After the click, the tapped field must show the
                // chosen name, or the assert fails.
                list.performItemClick(null, i, i);
                assertEquals(name, ((TextView) activity.findViewById(field)).getText().toString());
                return;
            }
        }
        // Reached when no row matches, for example a city that is not under the picked province.
        throw new AssertionError("no " + name);
    }

    /**
     * setup runs the activity through create, start and resume. Returning only after the phone
     * field fills means a late fill from the profile cannot overwrite text the test types
     * afterwards.
     */
    private static AddReceiveAddressActivity form(Intent intent) throws Exception {
        final AddReceiveAddressActivity activity = Robolectric.buildActivity(AddReceiveAddressActivity.class, intent).setup().get();
        final TextView phone = (TextView) activity.findViewById(R.id.phone);
        TestSupport.waitUntil(() -> phone.getText().length() > 0); // the profile's name and mobile
        return activity;
    }

    @Test
    public void anAddressIsAddedWithAreasPickedFromTheServerAndTheFieldsChecked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(app);
        // An Intent with no extras opens the form for a new address; the edit path instead passes
        // the intent started from the list.
        AddReceiveAddressActivity activity = form(new Intent());
        // Saving before any area is picked is refused with the incomplete-form toast.
        activity.toSave(null);
        assertEquals("请检查是否填写完整", ShadowToast.getTextOfLatestToast());

        // Order matters: each list follows the previous choice, so the city list depends on the
        // province and the area list on the city.
        pick(activity, R.id.privance, "浙江省");
        pick(activity, R.id.city, "宁波市");
        pick(activity, R.id.area, "鄞州区");
        ((EditText) activity.findViewById(R.id.name)).setText("张三");
        ((EditText) activity.findViewById(R.id.address)).setText("钱湖北路 8 号");
        ((EditText) activity.findViewById(R.id.phone)).setText("138000");
        // "138000" has six digits, so the mobile check fails: the activity stays open and the
        // server still holds zero addresses.
        activity.toSave(null);
        Thread.sleep(600);
        TestSupport.waitUntil(() -> true);
        assertFalse(activity.isFinishing()); // not a mobile number
        assertEquals(0, addresses(app).length());

        final AddReceiveAddressActivity saved = activity;
        ((EditText) activity.findViewById(R.id.phone)).setText("13800001234");
        // With eleven digits the save goes through, and the form finishes once the server has
        // answered.
        activity.toSave(null);
        TestSupport.waitUntil(saved::isFinishing);
        // The only stored address is at index 0. The reply names the field linkMan while the
        // request sends linkman.
        JSONObject stored = addresses(app).getJSONObject(0);
        assertEquals("张三", stored.getString("linkMan"));
        assertEquals("宁波市", stored.getString("city"));
        assertEquals("鄞州区", stored.getString("county"));
        assertEquals(1, stored.getInt("defaultAddress")); // the first address is the default
    }

    /**
     * Each call inflates a new row bound to the adapter's data at that moment. Its checked state
     * therefore reflects the adapter, and a click on it reaches the listener the adapter set.
     */
    private static CheckBox box(ListView list, int row) {
        return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkbox);
    }

    /** Ticks a row that is not the default; the server confirms and the list is loaded again. */
    private static void makeDefault(final ListView list, int row) throws Exception {
        // Clearing the toasts first means the wait below matches only the toast this tap produces,
        // not one left over from an earlier call.
        ShadowToast.reset();
        box(list, row).performClick();
        TestSupport.waitUntil(() -> "已设为默认地址".equals(ShadowToast.getTextOfLatestToast()));
        // After the reload the list holds the same three rows again, so a count of three marks
        // that the reload has finished.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void theListMakesOneTheDefaultEditsOneAndDeletesOne() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        TestSupport.logIn(app);
        // The three addresses come back in the order they were added, and the test indexes rows 0
        // to 2 by that order.
        addAddress(app, "李四", "13900001111", "网商路 1 号");
        addAddress(app, "王五", "13900002222", "江南大道 2 号");
        addAddress(app, "孙七", "13900003333", "滨盛路 3 号");
        ReceiveAddressActivity activity = Robolectric.buildActivity(ReceiveAddressActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertTrue(box(list, 0).isChecked());

        makeDefault(list, 1);
        // The server keeps one default: once row 1 is made the default, row 0 loses the flag.
        assertEquals(0, addresses(app).getJSONObject(0).getInt("defaultAddress"));
        assertEquals(1, addresses(app).getJSONObject(1).getInt("defaultAddress"));
        makeDefault(list, 0); // the former default is made the default again
        assertEquals(1, addresses(app).getJSONObject(0).getInt("defaultAddress"));
        assertEquals(0, addresses(app).getJSONObject(1).getInt("defaultAddress"));

        // The row's edit button starts the form. getNextStartedActivity hands over that intent so
        // the form can be built with its extras.
        list.getAdapter().getView(0, null, list).findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        final AddReceiveAddressActivity form = Robolectric.buildActivity(AddReceiveAddressActivity.class, edit).setup().get();
        assertEquals("修改地址", ((TextView) form.findViewById(R.id.topTitle)).getText().toString());
        pick(form, R.id.area, "西湖区"); // the address's own city lists its areas
        ((EditText) form.findViewById(R.id.address)).setText("中山路 3 号");
        form.toSave(null);
        TestSupport.waitUntil(form::isFinishing);
        JSONObject edited = addresses(app).getJSONObject(0); // the rest is the address's own, not the profile's
        assertEquals("李四", edited.getString("linkMan"));
        assertEquals("13900001111", edited.getString("phoneNumber"));
        assertEquals("浙江省 杭州市 西湖区 中山路 3 号", edited.getString("province") + " " + edited.getString("city") + " "
                + edited.getString("county") + " " + edited.getString("detailAddress"));

        makeDefault(list, 2);
        box(list, 2).performClick(); // tapping the default keeps it
        // Deletes the middle row, which sits between the edited address at row 0 and the default
        // at row 2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertTrue(box(list, 1).isChecked()); // the default moved up a row
        // The server also holds two addresses, and the edited one is still first.
        assertEquals(2, addresses(app).length());
        assertEquals("李四", addresses(app).getJSONObject(0).getString("linkMan"));
    }
}
