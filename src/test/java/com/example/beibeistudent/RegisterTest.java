/*
 * Drives the phone-registration flow end to end under Robolectric, against the in-process backend
 * that TestBackend.start resets before each test. Most screens are reached the way a user reaches
 * them: the login screen's register button opens the phone screen, where the test types a number
 * and asks for a code. It then reads the code that the SMSSDK test double recorded for that number
 * and fills in the second registration screen. The geocoder shadow turns any location into one
 * fixed address, so the saved location string can be compared exactly. The tests cover a new
 * number, a number that is already registered, and a wrong code followed by the right one.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import cn.smssdk.SMSSDK;

import com.example.beibeistudent.util.MD5Builder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegisterTest.PlaceGeocoder.class)
public class RegisterTest {
	/**
	 * Only the first and third tests use this number, and both expect it to be unregistered when
	 * they begin; that depends on the store reset in setUp.
	 */
	private static final String PHONE = "13700000007";

	/** The device's geocoder: every place is on one street. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea("浙江省");
			a.setLocality("杭州市");
			a.setSubLocality("西湖区");
			a.setThoroughfare("文三路");
			a.setSubThoroughfare("90号");
			return Collections.singletonList(a);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// Clears every SMS handler, including the ones checkCode adds, so that handlers from an
		// earlier test cannot receive this test's events.
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * The login screen is created and resumed, its register button is tapped, and the intent it
	 * started builds the RegisterTelActivity. If the button starts nothing, the test fails here.
	 */
	private RegisterTelActivity telScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_register).performClick();
		return Robolectric.buildActivity(RegisterTelActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void aNewPhoneRegistersWithItsLocationAndMainStarts() throws Exception {
		// A GPS last-known fix is planted before any screen exists, so registration can read it;
		// the coordinates reappear in prefs as the strings 30.27 and 120.13.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.13);
		fix.setTime(1);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		RegisterTelActivity tel = telScreen();
		type(tel, R.id.register_tel, PHONE);
		tel.findViewById(R.id.register_info_tip).performClick();
		// Sending the code is asynchronous, so the test idles the main looper until the SMSSDK
		// double has recorded a code for this number.
		TestBackend.waitFor(() -> SMSSDK.lastCode(PHONE) != null);
		type(tel, R.id.register_code, SMSSDK.lastCode(PHONE));
		tel.findViewById(R.id.register_telbtn).performClick();
		// The phone screen finishes only once the code check has passed, and the intent it started
		// carries the number as the phone extra.
		TestBackend.waitFor(() -> tel.isFinishing());
		Intent next = shadowOf(tel).getNextStartedActivity();
		assertEquals(PHONE, next.getStringExtra("phone"));

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		type(reg, R.id.register_smsage_username, "小明");
		type(reg, R.id.register_smsage_pwd, "pw1234");
		reg.findViewById(R.id.register_smsage_registok).performClick();
		TestBackend.waitFor(() -> reg.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// The backend row is found by account. The nickname is stored as userName, the password as
		// the MD5 of the typed text, and the userid saved in prefs must equal the row's userid.
		JSONObject user = TestBackend.server.store.find("users", "account", PHONE);
		assertEquals("小明", user.getString("userName"));
		assertEquals(MD5Builder.getMD5("pw1234"), user.getString("password"));
		assertEquals(user.getString("userid"), TestBackend.prefs().getString("userid", null));
		assertEquals(PHONE, TestBackend.prefs().getString("account", null));
		assertEquals("30.27", TestBackend.prefs().getString("latitude", null));
		assertEquals("120.13", TestBackend.prefs().getString("longitude", null));
		// The expected text is the five PlaceGeocoder fields joined with no separators.
		assertEquals("浙江省杭州市西湖区文三路90号", TestBackend.prefs().getString("location", null));
	}

	@Test
	public void aRegisteredPhoneGetsNoCodeAndIsRefusedOnRegistering() throws Exception {
		// loggedIn registers this number through the backend first, so both screens should treat
		// it as taken.
		TestBackend.loggedIn("13700000008", "pw1234");
		RegisterTelActivity tel = telScreen();
		type(tel, R.id.register_tel, "13700000008");
		tel.findViewById(R.id.register_info_tip).performClick();
		// Asking for a code for a taken number ends in the already-exists toast, and the double
		// records no code for it.
		TestBackend.waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(SMSSDK.lastCode("13700000008"));

		// The toast is reset so that the wait below can only be met by the registering screen's
		// own toast.
		ShadowToast.reset();
		// RegisterActivity is started directly with the phone extra, skipping the code step, to
		// reach the server's refusal.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phone", "13700000008")).setup().get();
		type(reg, R.id.register_smsage_username, "小明");
		type(reg, R.id.register_smsage_pwd, "pw5678");
		reg.findViewById(R.id.register_smsage_registok).performClick();
		TestBackend.waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the progress dialog is dismissed and the screen stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(reg.isFinishing());
		// the worker that sent the request has ended: it runs no message loop of its own
		TestBackend.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(RegisterActivity.class.getName() + "$")));
	}

	@Test
	public void aWrongCodeIsToldAndTheRightOneThenOpensRegisteringOnceAndAnEmptyNicknameSendsNothing()
			throws Exception {
		RegisterTelActivity tel = telScreen();
		type(tel, R.id.register_tel, PHONE);
		tel.findViewById(R.id.register_info_tip).performClick();
		TestBackend.waitFor(() -> SMSSDK.lastCode(PHONE) != null);
		// The test types whichever of 0000 and 1111 differs from the sent code, so the code is
		// wrong whatever the double generated.
		type(tel, R.id.register_code, SMSSDK.lastCode(PHONE).equals("0000") ? "1111" : "0000");
		// checkCode taps the button, waits for a verification event and idles the looper once
		// more, so the screen has reacted before the asserts run.
		TestBackend.checkCode(tel, R.id.register_telbtn);
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tel).getNextStartedActivity());
		assertFalse(tel.isFinishing());
		type(tel, R.id.register_code, SMSSDK.lastCode(PHONE));
		TestBackend.checkCode(tel, R.id.register_telbtn);
		assertEquals(PHONE, shadowOf(tel).getNextStartedActivity().getStringExtra("phone"));
		// A second poll returning null shows that only one intent was started after the right
		// code.
		assertNull("registering opens once", shadowOf(tel).getNextStartedActivity());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("phone", PHONE)).setup().get();
		type(reg, R.id.register_smsage_pwd, "pw1234");
		// With an empty nickname the toast appears without any wait, and no user row is created
		// for the number.
		reg.findViewById(R.id.register_smsage_registok).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		assertNull(TestBackend.server.store.find("users", "account", PHONE));
	}
}
