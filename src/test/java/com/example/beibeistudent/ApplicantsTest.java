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

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ApplicantsTest {

	@Test
	public void theUserTakesOneOfTheTeachersWhoAppliedAndTheOrderWaitsForPayment() throws Exception {
		Store store = TestBackend.start().store;
		String userid = TestBackend.loggedIn("13800000083", "pw1234");
		JSONObject order = TestBackend.bookOrder("13800000083", userid, "2030-05-01 09:00", null);
		JSONObject first = store.find("teachers", "userid", "8001");
		JSONObject chosen = store.find("teachers", "userid", "8004");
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
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestBackend.waitFor(() -> rows.getCount() == 2);
		assertEquals(chosen.getString("teacherName"), ((TextView) rows.getView(1, null, list)
				.findViewById(R.id.main_listview_item_name)).getText().toString());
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
		assertEquals("0", order.getString("status"));
		assertEquals("8004", order.getString("teacherid"));

		shadowOf(applicants).receiveResult(toTeacher.intent, shadowOf(teacher).getResultCode(),
				shadowOf(teacher).getResultIntent());
		assertEquals(true, applicants.isFinishing());
		shadowOf(detail).receiveResult(toApplicants.intent, shadowOf(applicants).getResultCode(),
				shadowOf(applicants).getResultIntent());
		TestBackend.waitFor(() -> text(detail, R.id.orderdetail_orderstatus).equals("等待付款"));
		assertEquals(chosen.getString("teacherName"), text(detail, R.id.orderdetail_teacher_name));
	}
}
