/*
 * Covers the personal-profile editor and the picker screens it launches, any member's read-only
 * profile, the real-name check and several refusals from the server. Picks follow the result round
 * trip by hand: pick pops the editor's pending request and builds the picker from it, then taps a
 * row and feeds the picker's result back with receiveResult. upload skips the photo sheet: it
 * writes a PNG and calls onActivityResult with request code 3002. Server state is set up and
 * checked with MineFragmentTest.post against the same endpoints the screens use, and each test
 * logs in its own member first.
 */
package com.jy.heguo.activity.mine;

import static com.jy.heguo.activity.mine.MineFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.heguo.R;
import com.jy.heguo.TestSupport;
import com.jy.heguo.activity.CommonWebActivity;
import com.jy.heguo.common.manager.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The profile: the editor with its pickers and uploads, any member's profile, the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void server() {
        TestSupport.startServer();
    }

    /**
     * The id must name a TextView or a subclass such as EditText or Button, otherwise the cast
     * throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the picker the editor asked for, types the keyword (one row must remain), taps the row, hands back the result. */
    private static void pick(Activity editor, Class<? extends Activity> picker, int listId, final String keyword,
                             final String name) throws Exception {
        // Pops the editor's most recent request for a result, so each call must follow exactly one
        // picker-opening call on the editor.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(picker, request).setup().get();
        // A keyword filters the picker's list through its search field; with null the full list is
        // used.
        if (keyword != null) {
            ((EditText) screen.findViewById(R.id.et_keywords)).setText(keyword);
        }
        final ListView list = (ListView) screen.findViewById(listId);
        final int[] row = { -1 };
        // Each poll scans the adapter for an item whose JSON "Name" equals name and keeps the last
        // match. The wait ends once a match exists and, when filtering, the list has shrunk to
        // that one row, so the search has applied. Every item must be a JSONObject, or the cast
        // throws.
        TestSupport.waitUntil(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (name.equals(((JSONObject) list.getAdapter().getItem(i)).optString("Name"))) {
                    row[0] = i;
                }
            }
            return row[0] >= 0 && (keyword == null || list.getAdapter().getCount() == 1);
        });
        // Taps the matched row with a null view and id 0; the picker must finish on that tap, or
        // the next assertion fails.
        list.performItemClick(null, row[0], 0);
        assertTrue(screen.isFinishing());
        // Hands the picker's result code and intent to the editor, as if it had just returned from
        // the picker.
        shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks a picture from the album as the photo sheet does, and waits for its upload. */
    private static void upload(MinePersonalProfileEditorActivity editor, int color) throws Exception {
        // The file goes in the editor's cache dir and is named by color, so the red and blue
        // uploads do not overwrite each other.
        File file = new File(editor.getCacheDir(), "photo" + color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // onActivityResult is called directly with request code 3002, so no photo sheet or started
        // intent is involved.
        editor.onActivityResult(3002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The latest dialog closing marks the end of the upload.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theProfileIsEditedThroughItsPickersAndUploadsAndComesBackOnTheNextOpen() throws Exception {
        // This activity only supplies a Context for logIn. The screen is built afterwards so it
        // loads this member, and the nickname showing up marks the load as done.
        MinePersonalProfileEditorActivity editor = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).get();
        final JSONObject member = TestSupport.logIn(editor);
        final MinePersonalProfileEditorActivity screen = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).setup().get();
        TestSupport.waitUntil(() -> member.getString("NickName").equals(text(screen, R.id.et_nick_name)));

        // The name field opens the add screen titled with the field's name. Saving returns "etId",
        // the id of the field to fill, which the editor reads when receiveResult delivers the
        // result.
        screen.toEditTextClick(screen.findViewById(R.id.et_name));
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("姓名", request.getStringExtra("title"));
        MinePersonalProfileEditorAddActivity add = Robolectric.buildActivity(MinePersonalProfileEditorAddActivity.class, request).setup().get();
        ((EditText) add.findViewById(R.id.et_content)).setText("张三");
        add.toSave(null);
        assertEquals(R.id.et_name, shadowOf(add).getResultIntent().getIntExtra("etId", 0));
        shadowOf(screen).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        screen.toEditTextClick(screen.findViewById(R.id.et_height));
        Intent height = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditText number = (EditText) Robolectric.buildActivity(MinePersonalProfileEditorAddActivity.class, height).setup().get()
                .findViewById(R.id.et_content);
        // Masking with TYPE_MASK_CLASS keeps only the input class, so flags such as signed or
        // decimal do not affect the check.
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType() & InputType.TYPE_MASK_CLASS); // a number keyboard
        ((EditText) screen.findViewById(R.id.et_email)).setText("zhangsan@example.com");

        // Province, city, school and department are picked in that order, each from its own
        // request. The school picker is filtered by keyword and must narrow to one row.
        screen.toChangeProvince(null);
        pick(screen, MinePersonalProfileEditorProvinceActivity.class, R.id.list_department, null, "浙江省");
        screen.toChangeCity(null);
        pick(screen, MinePersonalProfileEditorCityActivity.class, R.id.list_department, null, "杭州市");
        screen.toChangeSchool(null);
        pick(screen, MinePersonalProfileEditorSchoolActivity.class, R.id.list_school, "工业", "浙江工业大学");
        screen.toChangeDepartment(null);
        pick(screen, MinePersonalProfileEditorDepartmentActivity.class, R.id.list_department, null, "机械工程学院");

        // Each toSet call prepares the editor for one image, the avatar and then the student card.
        // upload then delivers a red picture and a blue one.
        screen.toSetAvatar(screen.findViewById(R.id.img_advatar));
        upload(screen, Color.RED);
        screen.toSetStudentImg(screen.findViewById(R.id.img_studentImg));
        upload(screen, Color.BLUE);
        // Saving finishes the editor with result code 4007.
        screen.toSave(null);
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals(4007, shadowOf(screen).getResultCode());

        // A new editor instance loads everything back from the server, which shows every picked
        // and typed value was saved. The real-name state is still shown as not verified.
        final MinePersonalProfileEditorActivity again = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).setup().get();
        TestSupport.waitUntil(() -> "张三".equals(text(again, R.id.et_name)));
        assertEquals("zhangsan@example.com", text(again, R.id.et_email));
        assertEquals("浙江省", text(again, R.id.btn_province));
        assertEquals("杭州市", text(again, R.id.btn_city));
        assertEquals("浙江工业大学", text(again, R.id.btn_school));
        assertEquals("机械工程学院", text(again, R.id.et_college));
        assertEquals("未认证", text(again, R.id.txt_author_1));
        JSONObject detail = post(again, "Member/PostDetail", "MemberId", member.getInt("MemberId"));
        // Both photo URLs in the member's detail must yield at least one byte, so both uploads
        // were stored and are served.
        for (String photo : new String[] { "HeadPhoto", "StudentCardPhoto" }) {
            InputStream in = new URL(detail.getString(photo)).openStream();
            assertTrue(in.read() >= 0);
            in.close();
        }
    }

    @Test
    public void aNewCityDropsTheOldSchoolAndCollegeOnSave() throws Exception {
        Activity ctx = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).get();
        int id = TestSupport.logIn(ctx).getInt("MemberId");
        // Province 3, city 6, school 4 and department 5 are stored directly, and the school's name
        // on screen marks the load as done.
        post(ctx, "Member/PostUpdateDetail", "MemberId", id, "ProvinceId", 3, "CityId", 6, "SchoolId", 4, "DepartmentId", 5,
                "Email", "a@example.com");
        final MinePersonalProfileEditorActivity screen = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).setup().get();
        TestSupport.waitUntil(() -> "南京大学".equals(text(screen, R.id.btn_school)));
        screen.toChangeProvince(null);
        pick(screen, MinePersonalProfileEditorProvinceActivity.class, R.id.list_department, null, "浙江省");
        screen.toChangeCity(null);
        pick(screen, MinePersonalProfileEditorCityActivity.class, R.id.list_department, null, "宁波市");
        // After a new province and city are picked, saving must leave school and department empty
        // on the server; their names joined must be "".
        screen.toSave(null);
        TestSupport.waitUntil(screen::isFinishing);
        JSONObject detail = post(screen, "Member/PostDetail", "MemberId", id);
        assertEquals("宁波市", detail.getString("CityName"));
        assertEquals("", detail.getString("SchoolName") + detail.getString("DepartmentName"));
    }

    @Test
    public void aSchoolSearchMatchingNothingShowsTheTip() throws Exception {
        // The picker is built directly with areaId "4", and the unfiltered list for it holds 2
        // schools.
        Intent request = new Intent().putExtra("areaId", "4"); // as the editor sends it
        final Activity picker = Robolectric.buildActivity(MinePersonalProfileEditorSchoolActivity.class, request).setup().get();
        final ListView list = (ListView) picker.findViewById(R.id.list_school);
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) picker.findViewById(R.id.et_keywords)).setText("清华");
        TestSupport.waitUntil(() -> picker.findViewById(R.id.txt_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aBlankNicknameSavesTheRestAndKeepsTheStoredNickname() throws Exception {
        MinePersonalProfileEditorActivity editor = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).get();
        final JSONObject member = TestSupport.logIn(editor);
        final MinePersonalProfileEditorActivity screen = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).setup().get();
        TestSupport.waitUntil(() -> member.getString("NickName").equals(text(screen, R.id.et_nick_name)));
        ((EditText) screen.findViewById(R.id.et_nick_name)).setText("");
        ((EditText) screen.findViewById(R.id.et_email)).setText("a@example.com");
        screen.toSave(null);
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals(member.getString("NickName"), UserManager.getNickName(screen));
        JSONObject detail = post(screen, "Member/PostDetail", "MemberId", member.getInt("MemberId"));
        assertEquals(member.getString("NickName"), detail.getString("NickName"));
        assertEquals("a@example.com", detail.getString("Email"));
    }

    @Test
    public void anyMembersProfileIsShownFromTheServer() throws Exception {
        Activity ctx = Robolectric.buildActivity(MinePersonalProfileEditorActivity.class).get();
        // The first logIn creates the member to be viewed and its details are posted. The second
        // logIn switches the session to another member, so the profile is read by someone else.
        JSONObject other = TestSupport.logIn(ctx);
        post(ctx, "Member/PostUpdateDetail", "MemberId", other.getInt("MemberId"), "NickName", "小王", "SchoolId", 1,
                "DepartmentId", 2, "CityId", 4, "ProvinceId", 2, "Professional", "金融", "Schoolday", "2019", "Sex", "1",
                "Signature", "你好", "Work", "家教", "Detail", "喜欢跑步");
        TestSupport.logIn(ctx); // the viewer
        // The viewed member's id travels as the string extra "userId".
        Intent intent = new Intent().putExtra("userId", other.getString("MemberId"));
        final MinePersonalProfileActivity profile = Robolectric.buildActivity(MinePersonalProfileActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> "小王".equals(text(profile, R.id.txt_name)));
        // This screen writes "ID: " with a space and the numeric member id, unlike the Mine tab's
        // "ID:" before the invite code.
        assertEquals("ID: " + other.getInt("MemberId"), text(profile, R.id.txt_id));
        assertEquals("杭州市", text(profile, R.id.city));
        assertEquals("浙江大学", text(profile, R.id.school));
        assertEquals("经济学院", text(profile, R.id.xueyuan));
        assertEquals("金融", text(profile, R.id.zhuanye));
        assertEquals("2019", text(profile, R.id.ruxuenian));
        assertEquals("喜欢跑步", text(profile, R.id.intro));
    }

    @Test
    public void theRealNameCheckShowsTheProfileSubmitsItAndItsStateComesBack() throws Exception {
        Activity ctx = Robolectric.buildActivity(MineRealNameAuthActivity.class).get();
        JSONObject member = TestSupport.logIn(ctx);
        int id = member.getInt("MemberId");
        // Sex "2" must be shown as female, and school 3 and department 4 must appear by their
        // names.
        post(ctx, "Member/PostUpdateDetail", "MemberId", id, "Name", "李四", "Sex", "2", "SchoolId", 3,
                "DepartmentId", 4, "Professional", "会计", "Schoolday", "2020", "StudentCardPhoto", "card-key");
        final MineRealNameAuthActivity auth = Robolectric.buildActivity(MineRealNameAuthActivity.class).setup().get();
        TestSupport.waitUntil(() -> "李四".equals(text(auth, R.id.et_name)));
        assertEquals("女", text(auth, R.id.et_sex));
        assertEquals("宁波大学", text(auth, R.id.et_school));
        assertEquals("商学院", text(auth, R.id.et_college));

        // toConfirm submits the check. On the server, the state becomes under review, the photo
        // key is stored as a URL ending in /files/card-key, and sex keeps its value.
        auth.toConfirm(null);
        TestSupport.waitUntil(() -> "实名认证已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject detail = post(auth, "Member/PostDetail", "MemberId", id);
        assertEquals("审核中", detail.getString("Autonymvalidation"));
        assertTrue(detail.getString("StudentCardPhoto").endsWith("/files/card-key"));
        assertEquals("2", detail.getString("Sex"));

        // The rules link opens CommonWebActivity with a "url" extra. The page is fetched and read
        // whole, because the \A delimiter matches only at the start of input.
        auth.toRealNameRule(null);
        Intent rules = shadowOf(auth).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), rules.getComponent().getClassName());
        Scanner page = new Scanner(new URL(rules.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A");
        assertTrue(page.next().contains("<h2>实名认证特权</h2>"));
    }

    @Test
    public void theServerRefusesUnknownPlacesBadNicknamesAndAnIncompleteRealNameCheck() throws Exception {
        Activity ctx = Robolectric.buildActivity(MineRealNameAuthActivity.class).get();
        int id = TestSupport.logIn(ctx).getInt("MemberId");
        // Each refusal has its own ResultCode: an unknown SchoolId 99 gives -2, a one-character
        // nickname gives -1, and an incomplete real-name check gives -1.
        assertEquals(-2, post(ctx, "Member/PostUpdateDetail", "MemberId", id, "SchoolId", 99).getInt("ResultCode"));
        assertEquals(-1, post(ctx, "Member/PostUpdateDetail", "MemberId", id, "NickName", "王").getInt("ResultCode"));
        assertEquals(-1, post(ctx, "Autonymvalidation/PostAutonymvalidationModel", "MemberId", id, "Name", "王五",
                "SchoolId", 1, "StudentCardPhoto", "?imageView2/5/w/200").getInt("ResultCode"));
        // An unknown member id, -1000, gives -9999.
        assertEquals(-9999, post(ctx, "Member/PostMemberMy", "MemberId", -1000).getInt("ResultCode"));
    }
}
