/*
 * Tests the address book against the test backend, logged in as a fixed account. The first test
 * goes from user settings to the address list. It adds an address by picking a place from a
 * keyword search, edits the house number, then deletes the entry, checking the list rows, the
 * stored `addresses` rows and the toasts. The second test checks that saving without a place is
 * refused and that an unknown keyword gives an empty result and a toast. row builds a row view
 * straight from the adapter, and search types a keyword, taps search and waits for the results.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static com.example.beibeistudent.TestBackend.text;
import static com.example.beibeistudent.TestBackend.back;
import static com.example.beibeistudent.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
	private Store store;

	@Before
	public void setUp() throws Exception {
		// Keeps the backend's store so the tests can read what the server saved.
		store = TestBackend.start().store;
		TestBackend.loggedIn("13800000071", "pw1234");
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so the row's text can be read
		// without the list having laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Searches the keyword on the place search screen; the places it lists. */
	private static ListView search(PoiKeywordSearchActivity poi, String keyword) throws Exception {
		type(poi, R.id.poikeyWord, keyword);
		poi.findViewById(R.id.btn_search).performClick();
		// The search runs asynchronously; the progress bar turning GONE marks that results are in.
		TestBackend.waitFor(() -> poi.findViewById(R.id.poi_ProgressBar).getVisibility() == View.GONE);
		return (ListView) poi.findViewById(R.id.poi_result_listview);
	}

	@Test
	public void addEditAndDeleteAnAddress() throws Exception {
		UserSetActivity set = Robolectric.buildActivity(UserSetActivity.class).setup().get();
		set.findViewById(R.id.user_set_address).performClick();
		ActivityController<MyAdressActivity> bookScreen = Robolectric.buildActivity(MyAdressActivity.class,
				shadowOf(set).getNextStartedActivity()).setup();
		MyAdressActivity book = bookScreen.get();
		ListView list = (ListView) book.findViewById(R.id.myaddress_listview);
		// The adapter is set only once the address list has loaded, so an empty list shows as a
		// count of 0, not a null adapter.
		TestBackend.waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());

		// add: choose a place by keyword, a house number, save
		book.findViewById(R.id.myaddress_add_address).performClick();
		NewAddressActivity add = next(book, NewAddressActivity.class);
		add.findViewById(R.id.newaddress_chooseaddress).performClick();
		PoiKeywordSearchActivity poi = next(add, PoiKeywordSearchActivity.class);
		ListView places = search(poi, "阳光");
		// In the backend's data the keyword 阳光 matches two places. A result row shows the street
		// address, but picking it fills the form with the place name, as the next assertion shows.
		assertEquals(2, places.getAdapter().getCount());
		assertEquals("北京市北京市朝阳区朝阳路18号", ((TextView) row(places, 0).findViewById(R.id.poiresult_address)).getText());
		places.performItemClick(row(places, 0), 0, 0);
		// Going back delivers the search screen's result to the add screen.
		back(add, poi);
		assertEquals("北京市北京市朝阳区阳光花园小区", text(add, R.id.newaddress_address));
		type(add, R.id.newaddress_homenumaddress, "3号楼201");
		add.findViewById(R.id.newaddress_save).performClick();
		TestBackend.waitFor(() -> add.isFinishing());
		back(book, add);
		// Pausing and resuming the address screen makes it reload the list, so the saved row shows
		// up.
		bookScreen.pause().resume();
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
		// The row shows the place name followed directly by the house number.
		assertEquals("北京市北京市朝阳区阳光花园小区3号楼201", ((TextView) row(list, 0).findViewById(R.id.address_items_text)).getText());
		JSONObject saved = store.rows("addresses").get(0);
		// The picked place's coordinates are stored under the keys field1 and filed2, as spelled
		// here.
		assertEquals("116.4431", saved.getString("field1"));
		assertEquals("39.9219", saved.getString("filed2"));

		// edit: the row's edit button, a new house number, save; the place and its coordinates stay
		row(list, 0).findViewById(R.id.address_items_edit).performClick();
		NewAddressActivity edit = next(book, NewAddressActivity.class);
		EditText house = (EditText) edit.findViewById(R.id.newaddress_homenumaddress);
		// The edit screen fills in asynchronously, so the test waits until the old house number
		// appears.
		TestBackend.waitFor(() -> "3号楼201".equals(house.getText().toString()));
		assertEquals("修改地址", text(edit, R.id.newaddress_title));
		assertEquals("北京市北京市朝阳区阳光花园小区", text(edit, R.id.newaddress_address));
		house.setText("5号楼102");
		edit.findViewById(R.id.newaddress_save).performClick();
		TestBackend.waitFor(() -> edit.isFinishing());
		bookScreen.pause().resume();
		TestBackend.waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.address_items_text)).getText().toString()
				.endsWith("5号楼102"));
		// These are checked again after the edit: changing the house number must not change the
		// stored coordinates.
		assertEquals("116.4431", saved.getString("field1"));
		assertEquals("39.9219", saved.getString("filed2"));

		// delete: a row tap, confirm
		list.performItemClick(row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_confirm).performClick();
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(store.rows("addresses").isEmpty());
	}

	@Test
	public void noPlacePickedIsNotSavedAndAnUnknownKeywordIsSaid() throws Exception {
		NewAddressActivity add = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
		type(add, R.id.newaddress_homenumaddress, "3号楼201");
		add.findViewById(R.id.newaddress_save).performClick();
		// The empty-address check happens on the click itself, so the toast is there without
		// waiting and nothing is stored.
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertTrue(store.rows("addresses").isEmpty());

		add.findViewById(R.id.newaddress_chooseaddress).performClick();
		PoiKeywordSearchActivity poi = next(add, PoiKeywordSearchActivity.class);
		assertEquals(0, search(poi, "火星基地").getAdapter().getCount());
		assertEquals("对不起，没有搜索到相关数据", ShadowToast.getTextOfLatestToast());
	}
}
