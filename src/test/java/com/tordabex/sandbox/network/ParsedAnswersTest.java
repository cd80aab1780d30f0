/*
 * Checks that data fetched by the app's request classes, after logging in through
 * RequestFactoryTest.logIn, comes out of the parsers with the field values the backend's seed data
 * holds. Each test waits on one request at a time through Answer.of, casts the body to the JSON
 * type the parser takes, and asserts on the parsed model. The feed test creates its own post and
 * deletes it once all its assertions have passed; the other two tests only read.
 */
package com.tordabex.sandbox.network;

import static com.tordabex.sandbox.network.RequestFactoryTest.context;
import static com.tordabex.sandbox.network.RequestFactoryTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caltevan.models.BasicInfoModel;
import com.caltevan.models.CompaniesModel;
import com.caltevan.models.FeedCommentModel;
import com.caltevan.models.FeedModel;
import com.caltevan.models.MemberModel;
import com.caltevan.models.OrderModel;
import com.caltevan.models.RoomModel;
import com.caltevan.models.UsedRoomModel;
import com.caltevan.network.parsers.CompanyParser;
import com.caltevan.network.parsers.FeedParser;
import com.caltevan.network.parsers.MemberParser;
import com.caltevan.network.parsers.OrdersParser;
import com.caltevan.network.parsers.UsedRoomsParser;
import com.tordabex.sandbox.AppTest;
import com.tordabex.sandbox.network.RequestFactoryTest.Answer;
import com.tordabex.sandbox.network.serverRequests.CompanyRequests;
import com.tordabex.sandbox.network.serverRequests.FeedsRequests;
import com.tordabex.sandbox.network.serverRequests.MemberRequests;
import com.tordabex.sandbox.network.serverRequests.MyRoomOrdersRequest;
import com.tordabex.sandbox.network.serverRequests.OrdersRequests;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The stand-in's answers, fetched by the app's request classes and read by its parsers into what the
 * screens show (seed data: stubs/backend/seed.json).
 */
public class ParsedAnswersTest extends AppTest {

    @Test
    public void memberAndCompany() throws Exception {
        logIn("demo@sandbox.test", "sandbox1", null);
        JSONArray members = (JSONArray) Answer.of(a -> MemberRequests.getCompanyMembers(context(), a, 1)).body;
        MemberModel demo = null;
        for (MemberModel m : MemberParser.parseMembers(context(), members)) {
            // Picks the member whose user id is 1 from the company's members; if none matches,
            // demo stays null and the next line fails with a NullPointerException.
            if (m.getProfile().getUser_id() == 1) {
                demo = m;
            }
        }
        assertEquals("Demo User", demo.getProfile().getName());
        assertEquals("Product designer", demo.getProfile().getJob_title());
        assertEquals("Sandbox Zhongguancun", demo.getBuilding().getName());

        JSONObject full = (JSONObject) Answer.of(a -> CompanyRequests.getFullCompany(context(), a, 1)).body;
        CompaniesModel company = CompanyParser.getParsedCompany(context(), full);
        assertEquals("Sandbox Labs", company.getName());
        assertEquals("Sandbox Zhongguancun", company.getBuildingModel().getName());
        // The creator id is compared as the string "1", the form in which the parser keeps it.
        assertEquals("1", company.getCreator_id());
        boolean software = false;
        for (BasicInfoModel industry : company.getIndustiresList()) {
            // The |= means a single industry named Software with id 1 anywhere in the list is
            // enough, whatever its position.
            software |= "Software".equals(industry.getName()) && industry.getId() == 1;
        }
        assertTrue(software);
        // Only requires that the member list is not empty.
        assertTrue(company.getMemebersList().size() >= 1);
    }

    @Test
    public void orderAndBookedRoom() throws Exception {
        logIn("demo@sandbox.test", "sandbox1", null);
        JSONArray paid = (JSONArray) Answer.of(a -> OrdersRequests.getMyOrders(context(), a, "paid", 0)).body;
        List<OrderModel> orders = OrdersParser.parseOrders(paid);
        assertTrue(orders.size() >= 1);
        // The last order in the list is checked: its number must start with R, and its price is
        // compared to 240 within 0.001.
        OrderModel order = orders.get(orders.size() - 1);
        assertEquals("paid", order.getStatusValue());
        assertTrue(order.getOrder_number().startsWith("R"));
        assertEquals(240.0, order.getPrice(), 0.001);
        assertEquals("Meeting Room A", order.getRoomName());
        assertEquals("Sandbox Zhongguancun", order.getBuildingName());

        JSONArray current = (JSONArray) Answer.of(a -> MyRoomOrdersRequest.getMyRoomOrders(context(), a, 0)).body;
        // Only the first current room order is read, so the list must not be empty or get(0)
        // throws.
        UsedRoomModel used = UsedRoomsParser.parseUsedRooms(current).get(0);
        RoomModel room = used.getProduct().getRoom();
        assertEquals("Meeting Room A", room.getName());
        assertEquals("301", room.getNumber());
        assertEquals(8, room.getAllowed_people());
        // getUnit_price holds the unit, here "hour", rather than an amount.
        assertEquals("hour", used.getProduct().getUnit_price());
        assertNotNull(used.getEnd_date());
    }

    @Test
    public void feedWithLikeCommentAndReply() throws Exception {
        logIn("13800000002", "sandbox2", "86");
        JSONObject posted = (JSONObject) Answer.of(a -> FeedsRequests.postFeed(context(), a, "Parsed feed", null)).body;
        // The new post's id, taken from the answer, drives every later request in this test.
        int id = posted.getInt("id");
        Answer.of(a -> FeedsRequests.likeFeed(context(), a, id));
        Answer.of(a -> FeedsRequests.addComment(context(), a, id, "First comment"));
        Answer.of(a -> FeedsRequests.addReply(context(), a, id, "A reply", 2));

        FeedModel feed = FeedParser.parseFeed(context(), (JSONObject) Answer.of(a -> FeedsRequests.getFeed(context(), a, id)).body);
        assertEquals("Parsed feed", feed.getContent().getMessage());
        assertEquals("Lee Chen", feed.getOwner().getName());
        assertEquals(1, feed.getLikes_count());
        assertTrue(feed.getMy_like_id() > 0);
        // The count is 2 because both the comment and the reply are counted.
        assertEquals(2, feed.getComments_count());

        JSONArray raw = (JSONArray) Answer.of(a -> FeedsRequests.getComments(context(), a, id, 0)).body;
        List<FeedCommentModel> comments = FeedParser.parseFeedCommentList(context(), raw);
        assertEquals(2, comments.size());
        // The list puts the reply, which was sent last, before the first comment.
        FeedCommentModel reply = comments.get(0);
        FeedCommentModel first = comments.get(1);
        assertEquals("First comment", first.getContent().getMessage());
        assertEquals("Lee Chen", first.getOwner().getName());
        assertTrue(reply.isReply());
        // reply_to names Lee Chen, the user logged in as 13800000002 who wrote the comment.
        assertEquals("Lee Chen", reply.getReply_to());
        Answer.of(a -> FeedsRequests.deleteFeed(context(), a, id));
    }
}
