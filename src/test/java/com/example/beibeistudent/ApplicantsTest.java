/*
 * One end-to-end test: a logged-in user has a booked order with two teachers who applied, checks
 * the order detail, opens the applicant list, picks the second teacher and accepts them. Each
 * screen's result is then passed back by hand until the order detail shows it awaiting payment
 * with that teacher. head reads the bitmap behind a drawn row's head image, so the rows can be
 * told apart by picture width.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ApplicantsTest {

	private static Bitmap head(ListView list, int row) {
		// getChildAt only sees rows that are laid out. Child 0 is the list's header view, so
		// applicants start at child 1.
		ImageView head = (ImageView) list.getChildAt(row).findViewById(R.id.main_listview_item_head);
		return ((BitmapDrawable) head.getBackground()).getBitmap();
	}

	@Test
	public void theUserTakesOneOfTheTeachersWhoAppliedAndTheOrderWaitsForPayment() throws Exception {
		Store store = TestBackend.start().store;
		String userid = TestBackend.loggedIn("13800000083", "pw1234");
		JSONObject order = TestBackend.bookOrder("13800000083", userid, "2030-05-01 09:00", null);
		JSONObject first = store.find("teachers", "userid", "8001");
		JSONObject chosen = store.find("teachers", "userid", "8004");
		// the host draws no pixels, so the chosen teacher's picture differs in size: 120 x 40, rounded to 40
		store.putFile(chosen.getString("headPicture"), store.file("coupon/c1.png"));
		Orders.addApplicant(store, order, first);
		Orders.addApplicant(store, order, chosen);

		OrderDetailActivity detail = OrderDetailTest.open(order.getString("orderid"));
		assertEquals("已有2人接单", text(detail, R.id.orderdetail_teacher_name));
		detail.findViewById(R.id.orderdetail_teacher_layout).performClick();
		IntentForResult toApplicants = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ApplyPeopleActivity.class.getName(), toApplicants.intent.getComponent().getClassName());

		ApplyPeopleActivity applicants = Robolectric.buildActivity(ApplyPeopleActivity.class, toApplicants.intent)
				.setup().get();
		ListView list = (ListView) applicants.findViewById(R.id.applypeople_listview);
		// The list wraps its adapter with a header, so counts and row views are taken from the
		// wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestBackend.waitFor(() -> rows.getCount() == 2);
		// each row shows its own teacher's head picture (48 wide; the chosen one's 40, the layout's 64)
		TestBackend.waitFor(() -> list.getChildCount() > 2 && head(list, 1).getWidth() == 48
				&& head(list, 2).getWidth() == 40);
		// Position 1 of the wrapped adapter is the second applicant, the chosen teacher.
		assertEquals(chosen.getString("teacherName"), ((TextView) rows.getView(1, null, list)
				.findViewById(R.id.main_listview_item_name)).getText().toString());
		// List position 2 counts the header, so it is the same second applicant.
		list.performItemClick(null, 2, 2);
		IntentForResult toTeacher = shadowOf(applicants).getNextStartedActivityForResult();
		assertEquals(1, toTeacher.intent.getIntExtra("flag", -1));

		TeacherDetailActivity teacher = Robolectric.buildActivity(TeacherDetailActivity.class, toTeacher.intent)
				.setup().get();
		TestBackend.waitFor(() -> text(teacher, R.id.teacher_detailinfo_name).equals(chosen.getString("teacherName")));
		assertEquals("通过", text(teacher, R.id.teacher_detailinfo_order));
		teacher.findViewById(R.id.teacher_detailinfo_order).performClick();
		TestBackend.waitFor(() -> teacher.isFinishing());
		assertEquals("已选择该老师，请付款", ShadowToast.getTextOfLatestToast());
		// Choosing a teacher sets teacherid on the order and leaves its status at 0.
		assertEquals("0", order.getString("status"));
		assertEquals("8004", order.getString("teacherid"));

		// Robolectric does not deliver results between screens itself. The test hands the teacher
		// screen's result to the applicant list, which then finishes, and then hands that result
		// to the order detail.
		shadowOf(applicants).receiveResult(toTeacher.intent, shadowOf(teacher).getResultCode(),
				shadowOf(teacher).getResultIntent());
		assertEquals(true, applicants.isFinishing());
		shadowOf(detail).receiveResult(toApplicants.intent, shadowOf(applicants).getResultCode(),
				shadowOf(applicants).getResultIntent());
		TestBackend.waitFor(() -> text(detail, R.id.orderdetail_orderstatus).equals("等待付款"));
		assertEquals(chosen.getString("teacherName"), text(detail, R.id.orderdetail_teacher_name));
	}
}
