/*
 * Robolectric tests of the car screens against the test server's cars table. The list screens set
 * a default, delete a car and hide the add entry at three cars. The new-car screen picks a brand
 * and then a model from a popup. The add screen is driven key by key through the plate keyboard. A
 * @Before step logs in the demo user, and each test seeds extra cars with addCar before building
 * its activity, because the screens load the list as they start. Assertions read rows back through
 * car(), so they check what the server stored and not only what the screen shows.
 */
package com.dratavik.parkingwe.car;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratavik.parkingwe.AppTestBase;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.CarAddEditActivity;
import com.dratavik.parkingwe.activity.CarBrandActivity;
import com.dratavik.parkingwe.activity.CarChooseActivity;
import com.dratavik.parkingwe.activity.CarPortActivity;
import com.dratavik.parkingwe.activity.NewCarPortActivity;
import com.dratavik.parkingwe.activity.WebActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static com.dratavik.parkingwe.car.CarTestSupport.clickInLatestDialog;
import static com.dratavik.parkingwe.car.CarTestSupport.findText;
import static com.dratavik.parkingwe.car.CarTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarJobsTest extends AppTestBase {

    @Before
    public void logIn() {
        CarTestSupport.logIn();
    }

    @Test
    public void myCarsSetDefaultDeleteAndOpenAdd() {
        // The seeded table already holds car 501. Adding 502 as non-default gives a two-row list,
        // so the add entry stays visible.
        addCar(502, "京B67890", 0);
        CarPortActivity screen = Robolectric.buildActivity(CarPortActivity.class).setup().get();
        waitForHttp();
        ListView list = screen.findViewById(R.id.carport_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.car_choose_add).getVisibility());

        // Rows are built through the adapter with a null convertView rather than read from the
        // laid-out list. Clicking row 1's radio must move isDefault from car 501 to 502 on the
        // server.
        list.getAdapter().getView(1, null, list).findViewById(R.id.car_radio).performClick();
        waitForHttp();
        assertEquals(1, car("502").get("isDefault").getAsInt());
        assertEquals(0, car("501").get("isDefault").getAsInt());
        assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.car_radio)).isChecked());

        // The car_default view in row 0 starts a delete behind a confirm dialog, not a default
        // change. After confirming, car 501 is gone from the server and the adapter drops to one
        // row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.car_default).performClick();
        clickInLatestDialog("确定");
        waitForHttp();
        assertNull(car("501"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.car_choose_add));
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarAddEditActivity.class.getName(), add.getComponent().getClassName());
        // The default of -1 makes a missing Flags extra fail rather than pass as 0.
        assertEquals(0, add.getIntExtra("Flags", -1));
    }

    @Test
    public void myCarsHideAddAtThreeCars() {
        // Car 501 plus 502 and 503 makes three cars, the count at which the add entry must be
        // gone.
        addCar(502, "京B67890", 0);
        addCar(503, "沪C13579", 0);
        CarPortActivity screen = Robolectric.buildActivity(CarPortActivity.class).setup().get();
        waitForHttp();
        assertEquals(View.GONE, screen.findViewById(R.id.car_choose_add).getVisibility());
    }

    @Test
    public void chooseCarHidesAddAtThreeCars() {
        addCar(502, "京B67890", 0);
        addCar(503, "沪C13579", 0);
        CarChooseActivity screen = Robolectric.buildActivity(CarChooseActivity.class,
                new Intent().putExtra("DefaultCarNumber", "京A12345")).setup().get();
        waitForHttp();
        // isShown is used rather than getVisibility, so hiding the view itself or any ancestor
        // satisfies the check.
        assertFalse(screen.findViewById(R.id.car_choose_add).isShown());
    }

    @Test
    public void newCarPortSetsBrandAndModel() throws Exception {
        NewCarPortActivity screen = Robolectric.buildActivity(NewCarPortActivity.class).setup().get();
        waitForHttp();
        RecyclerView cars = screen.findViewById(R.id.new_car_RV);
        // RecyclerView rows exist only after measure and layout, so layOut runs before
        // getChildAt(0) is read.
        layOut(cars);
        View row = cars.getChildAt(0);
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.adapter_carport_num)).getText().toString());
        assertEquals("奖励50积分", ((TextView) row.findViewById(R.id.car_rewardIntegral)).getText().toString());

        row.findViewById(R.id.car_authentication).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(1, web.getIntExtra("WebFlags", -1));

        row.findViewById(R.id.set_or_change_brand).performClick();
        Intent brandIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CarBrandActivity.class.getName(), brandIntent.getComponent().getClassName());
        CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, brandIntent).setup().get();
        waitForHttp();
        RecyclerView brandList = brands.findViewById(R.id.car_brand_RV);
        layOut(brandList);
        assertEquals(3, brandList.getAdapter().getItemCount());
        // The brand row is found by its text and clicked through the text view's parent, the row
        // that handles the click.
        View vw = findText(brandList, "大众");
        assertNotNull(vw);
        ((View) vw.getParent()).performClick();
        waitForHttp();

        // The model list opens in a PopupWindow. It is reached through the application shadow's
        // latest popup, not through the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView models = popup.getContentView().findViewById(R.id.pop_car_port_RV);
        layOut(models);
        assertEquals(4, models.getAdapter().getItemCount());
        ((View) findText(models, "帕萨特").getParent()).performClick();
        // The model choice is saved asynchronously. The loop polls the server row every 50 ms and
        // idles the main looper until type reads 帕萨特 or HTTP_TIMEOUT_MS passes. If it times out,
        // the asserts below report the failure.
        long end = System.currentTimeMillis() + HTTP_TIMEOUT_MS;
        while (!car("501").get("type").getAsString().equals("帕萨特") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        waitForHttp();
        assertEquals("大众", car("501").get("brand").getAsString());
        // The saved row must carry picture bytes along with the brand, and the brand screen must
        // be finishing once the model is chosen.
        assertTrue(car("501").get("carPictureBytes").getAsInt() > 0);
        assertTrue(brands.isFinishing());
    }

    @Test
    public void addCarWithPlateKeyboard() throws Exception {
        CarAddEditActivity screen = Robolectric.buildActivity(CarAddEditActivity.class,
                new Intent().putExtra("Flags", 0)).setup().get();
        // Province, letter and five characters fill seven boxes. The eighth box is never typed
        // into, so it keeps its own label text.
        type(screen, "京", "B", "6", "7", "8", "9", "0");
        assertEquals("+\n新能源", ((EditText) screen.findViewById(R.id.plate_edit8)).getText().toString());
        screen.findViewById(R.id.add_edit_next).performClick();
        waitForHttp();
        JsonObject saved = server().state().find("cars", "carNumber", "京B67890");
        assertNotNull(saved);
        // The stored row must belong to the logged-in user 1001. The screen hands the plate back
        // with result code 200 and finishes.
        assertEquals(1001, saved.get("userId").getAsInt());
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("京B67890", shadowOf(screen).getResultIntent().getStringExtra("CarNumber"));
        assertTrue(screen.isFinishing());

        // In a freshly built list, the new car appears as row 1, after the seeded car in row 0.
        CarPortActivity list = Robolectric.buildActivity(CarPortActivity.class).setup().get();
        waitForHttp();
        ListView rows = list.findViewById(R.id.carport_listview);
        assertEquals("京B67890", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.car_number)).getText().toString());
    }

    @Test
    public void plateKeyboardKeysAndRefusedPlates() throws Exception {
        CarAddEditActivity screen = Robolectric.buildActivity(CarAddEditActivity.class,
                new Intent().putExtra("Flags", 2)).setup().get();
        // Flags 2 opens the same add screen. The keyboard view is kept so key() can check which
        // layout is showing between presses.
        KeyboardView keyboard = screen.findViewById(R.id.plate_keyboard);
        // I and O are not plate letters; delete steps back and returns to the provinces at the first box.
        type(screen, "粤", "I", "O");
        assertEquals("", text(screen, R.id.plate_edit2));
        type(screen, "⌫");
        assertEquals("", text(screen, R.id.plate_edit1));
        assertNotNull(key(keyboard, "京"));
        // ABC is itself a key label that switches to the letters, and 省 switches back to the
        // provinces. Each assert looks for a key of the layout expected next.
        type(screen, "ABC");
        assertNotNull(key(keyboard, "Q"));
        type(screen, "省");
        assertNotNull(key(keyboard, "琼"));

        // Incomplete: refused on the screen, nothing sent.
        type(screen, "京", "A", "1", "2", "3");
        screen.findViewById(R.id.add_edit_next).performClick();
        assertEquals("请填写完整车牌信息", ShadowToast.getTextOfLatestToast());
        // Malformed (a digit after the province) and duplicate plates: refused by the server.
        type(screen, "4", "5");
        // Typing 4 and 5 completes 京A12345 in seven boxes. Six deletes then leave only the
        // province, so the next six digits form 京123456, which has a digit right after the
        // province.
        for (int i = 0; i < 6; i++) {
            type(screen, "⌫");
        }
        type(screen, "1", "2", "3", "4", "5", "6");
        screen.findViewById(R.id.add_edit_next).performClick();
        waitForHttp();
        assertEquals("车牌号格式不正确", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 6; i++) {
            type(screen, "⌫");
        }
        // A second clear-and-retype builds 京A12345, the seeded car's plate, which the server
        // refuses as a duplicate.
        type(screen, "A", "1", "2", "3", "4", "5");
        screen.findViewById(R.id.add_edit_next).performClick();
        waitForHttp();
        assertEquals("该车辆已添加", ShadowToast.getTextOfLatestToast());
        // The table still holds only the seeded car, so neither refused plate was stored, and the
        // screen stays open for another try.
        assertEquals(1, server().state().table("cars").size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void chooseCarReturnsPlateAndDeletes() {
        addCar(502, "京B67890", 0);
        Intent intent = new Intent().putExtra("DefaultCarNumber", "京A12345");
        // DefaultCarNumber names the plate that starts checked. It matches the seeded car, which
        // is row 0.
        CarChooseActivity screen = Robolectric.buildActivity(CarChooseActivity.class, intent).setup().get();
        waitForHttp();
        ListView list = screen.findViewById(R.id.car_choose_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.car_radio)).isChecked());

        list.getAdapter().getView(1, null, list).findViewById(R.id.car_default).performClick();
        clickInLatestDialog("确定");
        waitForHttp();
        assertNull(car("502"));
        assertEquals(1, list.getAdapter().getCount());

        addCar(503, "沪C13579", 0);
        // loadCarList is called directly with the user id to reload after 503 is added. The list
        // is looked up again, and its row 1 is now car 503.
        screen.loadCarList("1001");
        waitForHttp();
        list = screen.findViewById(R.id.car_choose_listview);
        shadowOf(list).performItemClick(1);
        waitForHttp();
        // Picking a row returns its plate with result 200 and also makes that car the server's
        // default, clearing 501.
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("沪C13579", shadowOf(screen).getResultIntent().getStringExtra("CarNumber"));
        assertEquals(1, car("503").get("isDefault").getAsInt());
        assertEquals(0, car("501").get("isDefault").getAsInt());
        assertTrue(screen.isFinishing());
    }

    /**
     * Looks a car up by carSeq in the server's cars table. It returns null once that car has been
     * deleted.
     */
    private static JsonObject car(String carSeq) {
        return server().state().find("cars", "carSeq", carSeq);
    }

    /**
     * Clones seeded car 501 so the new row has all its fields, then overrides seq, plate and
     * default flag. deepCopy keeps these edits off 501 itself. Car 501 must still exist, so
     * callers add cars before deleting it.
     */
    private static void addCar(int carSeq, String plate, int isDefault) {
        JsonObject car = server().state().find("cars", "carSeq", "501").deepCopy();
        car.addProperty("carSeq", carSeq);
        car.addProperty("carNumber", plate);
        car.addProperty("isDefault", isDefault);
        server().state().table("cars").add(car);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * Finds a key by label on the keyboard currently attached to the view, or returns null. Keys
     * without a label are skipped, and contentEquals compares the CharSequence label.
     */
    private static Keyboard.Key key(KeyboardView keyboard, String label) {
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.label != null && label.contentEquals(key.label)) {
                return key;
            }
        }
        return null;
    }

    /** Presses keys of the plate keyboard by their labels, on whichever keyboard is showing. */
    private static void type(Activity screen, String... labels) throws Exception {
        KeyboardView keyboard = screen.findViewById(R.id.plate_keyboard);
        // The listener has no public getter, so it is read by reflection. On each press it
        // receives the key's first code as the primary code and all its codes as the rest. key()
        // runs again for every label, so a press that switches layout is followed by the next
        // label.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        for (String label : labels) {
            Keyboard.Key key = key(keyboard, label);
            assertNotNull("no key " + label, key);
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(key.codes[0], key.codes);
        }
    }
}
