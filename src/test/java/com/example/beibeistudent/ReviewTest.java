/*
 * Follows one order from a lesson in progress to a stored review that appears in the teacher's
 * comment list. The order status is changed directly in the backend store through
 * Orders.setStatus. The detail screen shows the change after it is paused and resumed. The review
 * screen is built from the intent that the detail screen started for a result, and its result is
 * handed back by hand so the detail screen reloads.
 */
package com.example.beibeistudent;

import static com.example.beibeistudent.TestBackend.type;
import static com.example.beibeistudent.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Orders;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	@Test
	public void aFinishedLessonIsReviewedAndTheReviewShowsInTheTeachersComments() throws Exception {
		Store store = TestBackend.start().store;
		String userid = TestBackend.loggedIn("13800000084", "pw1234");
		// Booked with teacher 8003, whom TeacherDetailTest expects to have no reviews, so the
		// comment list later should hold exactly the new one.
		JSONObject order = TestBackend.bookOrder("13800000084", userid, "2030-05-01 09:00", "8003");
		// In status 2 the detail screen shows the lesson as in progress; the wait below confirms
		// the first load before the status changes.
		Orders.setStatus(store, order, "2");
		ActivityController<OrderDetailActivity> shown = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderid", order.getString("orderid"))).setup();
		OrderDetailActivity detail = shown.get();
		TestBackend.waitFor(() -> text(detail, R.id.orderdetail_orderstatus).equals("正在上课中"));
		// the lesson ends while its detail is open: back on it, the review is offered
		Orders.setStatus(store, order, "4");
		// The pause and resume make the screen show the new status 4: waiting for review, with the
		// order button visible and labelled for reviewing.
		shown.pause().resume();
		TestBackend.waitFor(() -> text(detail, R.id.orderdetail_orderstatus).equals("等待评价"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderdetail_order).getVisibility());
		assertEquals("评价", text(detail, R.id.orderdetail_order));
		detail.findViewById(R.id.orderdetail_order).performClick();
		IntentForResult toReview = shadowOf(detail).getNextStartedActivityForResult();
		MyComment review = Robolectric.buildActivity(MyComment.class, toReview.intent).setup().get();
		((RatingBar) review.findViewById(R.id.MyLargeRatingBar)).setRating(4);
		// Setting four stars updates the grade label to 4.0 at once, without idling the looper.
		assertEquals("评分:4.0", text(review, R.id.mycomment_grade));
		type(review, R.id.mycomment_content, "讲得很清楚");
		review.findViewById(R.id.mycomment_comimt).performClick();
		TestBackend.waitFor(() -> review.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", order.getString("status"));

		// The review's result code and data go back to the detail screen as a started-for-result
		// reply, after which the order shows as ended.
		shadowOf(detail).receiveResult(toReview.intent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		TestBackend.waitFor(() -> text(detail, R.id.orderdetail_orderstatus).equals("已结束"));
		detail.findViewById(R.id.orderdetail_teacher_layout).performClick();
		Intent toTeacher = shadowOf(detail).getNextStartedActivity();
		TeacherDetailActivity teacher = Robolectric.buildActivity(TeacherDetailActivity.class, toTeacher).setup().get();
		TestBackend.waitFor(() -> text(teacher, R.id.teacher_detailinfo_name).length() > 0);
		teacher.findViewById(R.id.teacher_detailinfo_comment).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(teacher).getNextStartedActivity()).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		// The list's adapter wraps the data adapter for extra rows, so the count comes from the
		// wrapped adapter; exactly one review row is expected.
		TestBackend.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals("讲得很清楚", ((TextView) rows.getView(0, null, list).findViewById(R.id.comment_content)).getText()
				.toString());
		// The rating is stored as the string 4.0 on the comment row keyed by the order id.
		assertEquals("4.0", store.find("comments", "orderId", order.getString("orderid")).getString("score"));
	}
}
