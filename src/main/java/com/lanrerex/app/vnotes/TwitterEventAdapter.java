/*
 * Gives the Twitter4J listener callbacks empty bodies, so a subclass only has to implement onError
 * and onUpdateDone. Only two callbacks do anything here. A failed status update is turned into a
 * TwitterError with a code and message and passed to onError, and a completed status update calls
 * onUpdateDone. A subclass can override any other empty callback to react to further results.
 */
package com.lanrerex.app.vnotes;

import java.io.IOException;
import java.util.List;

import com.lanrerex.integration.diagnostics.DebugLog;

import twitter4j.AccountSettings;
import twitter4j.AccountTotals;
import twitter4j.DirectMessage;
import twitter4j.IDs;
import twitter4j.PagableResponseList;
import twitter4j.Place;
import twitter4j.ProfileImage;
import twitter4j.QueryResult;
import twitter4j.RateLimitStatus;
import twitter4j.RelatedResults;
import twitter4j.Relationship;
import twitter4j.ResponseList;
import twitter4j.SimilarPlaces;
import twitter4j.Status;
import twitter4j.Trends;
import twitter4j.TwitterException;
import twitter4j.TwitterListener;
import twitter4j.TwitterMethod;
import twitter4j.User;
import twitter4j.UserList;

/**
 * The base adapter for twitter function callbacks
 *
 */
public abstract class TwitterEventAdapter implements TwitterListener {

	/**
	 * Receives only status-update failures as built in onException; the code is 1000, 408 or the
	 * HTTP status itself.
	 */
	public abstract void onError(TwitterError error);

	/**
	 * Called from updatedStatus once per completed status update, before its log line; the Status
	 * is not passed on.
	 */
	public abstract void onUpdateDone();

	/**
	 * Like most callbacks below, this body is empty, so its result is dropped unless a subclass
	 * overrides it.
	 */
	@Override
	public void addedUserListMember(UserList userlist) {
	}

	@Override
	public void addedUserListMembers(UserList userlist) {
	}

	@Override
	public void checkedUserListMembership(User user) {
	}

	@Override
	public void checkedUserListSubscription(User user) {
	}

	@Override
	public void createdBlock(User user) {
	}

	@Override
	public void createdFavorite(Status status) {
	}

	@Override
	public void createdFriendship(User user) {
	}

	@Override
	public void createdPlace(Place place) {
	}

	@Override
	public void createdUserList(UserList userlist) {
	}

	@Override
	public void deletedUserListMember(UserList userlist) {
	}

	@Override
	public void destroyedBlock(User user) {
	}

	@Override
	public void destroyedDirectMessage(DirectMessage dmsg) {
	}

	@Override
	public void destroyedFavorite(Status status) {
	}

	@Override
	public void destroyedFriendship(User user) {
	}

	@Override
	public void destroyedStatus(Status status) {
	}

	@Override
	public void destroyedUserList(UserList userlist) {
	}

	@Override
	public void disabledNotification(User user) {
	}

	@Override
	public void enabledNotification(User user) {
	}

	@Override
	public void gotAccountSettings(AccountSettings settings) {
	}

	@Override
	public void gotAccountTotals(AccountTotals accountTotals) {
	}

	@Override
	public void gotAllUserLists(ResponseList userListResp) {
	}

	@Override
	public void gotAvailableTrends(ResponseList locationList) {
	}

	@Override
	public void gotBlockingUsers(ResponseList userList) {
	}

	@Override
	public void gotBlockingUsersIDs(IDs ids) {
	}

	@Override
	public void gotCurrentTrends(Trends trends) {
	}

	@Override
	public void gotDailyTrends(List list) {
	}

	@Override
	public void gotDirectMessage(DirectMessage dmsg) {
	}

	@Override
	public void gotDirectMessages(ResponseList dmsglist) {
	}

	@Override
	public void gotExistsBlock(boolean exists) {
	}

	@Override
	public void gotExistsFriendship(boolean exists) {
	}

	@Override
	public void gotFavorites(ResponseList statuslist) {
	}

	@Override
	public void gotFollowersIDs(IDs ids) {
	}

	@Override
	public void gotFollowersStatuses(PagableResponseList userList) {
	}

	@Override
	public void gotFriendsIDs(IDs ids) {
	}

	@Override
	public void gotFriendsStatuses(PagableResponseList userList) {
	}

	@Override
	public void gotFriendsTimeline(ResponseList statuslist) {
	}

	@Override
	public void gotGeoDetails(Place place) {
	}

	@Override
	public void gotHomeTimeline(ResponseList statuslist) {
	}

	@Override
	public void gotIncomingFriendships(IDs ids) {
	}

	@Override
	public void gotLocationTrends(Trends trends) {
	}

	@Override
	public void gotMemberSuggestions(ResponseList userlist) {
	}

	@Override
	public void gotMentions(ResponseList statuslist) {
	}

	@Override
	public void gotNearByPlaces(ResponseList placelist) {
	}

	@Override
	public void gotOutgoingFriendships(IDs ids) {
	}

	@Override
	public void gotPrivacyPolicy(String privacyPolicy) {
	}

	@Override
	public void gotProfileImage(ProfileImage profileimage) {
	}

	@Override
	public void gotPublicTimeline(ResponseList statuslist) {
	}

	@Override
	public void gotRateLimitStatus(RateLimitStatus rate) {
	}

	@Override
	public void gotRelatedResults(RelatedResults relatedresults) {
	}

	@Override
	public void gotRetweetedBy(ResponseList userlist) {
	}

	@Override
	public void gotRetweetedByIDs(IDs ids) {
	}

	@Override
	public void gotRetweetedByMe(ResponseList statuslist) {
	}

	@Override
	public void gotRetweetedByUser(ResponseList userlist) {
	}

	@Override
	public void gotRetweetedToMe(ResponseList statuslist) {
	}

	@Override
	public void gotRetweetedToUser(ResponseList statuslist) {
	}

	@Override
	public void gotRetweets(ResponseList statuslist) {
	}

	@Override
	public void gotRetweetsOfMe(ResponseList statuslist) {
	}

	@Override
	public void gotReverseGeoCode(ResponseList placeList) {
	}

	@Override
	public void gotSentDirectMessages(ResponseList dmsglist) {
	}

	@Override
	public void gotShowFriendship(Relationship relation) {
	}

	@Override
	public void gotShowStatus(Status status) {
	}

	@Override
	public void gotShowUserList(UserList userlist) {
	}

	@Override
	public void gotSimilarPlaces(SimilarPlaces place) {
	}

	@Override
	public void gotSuggestedUserCategories(ResponseList categoryList) {
	}

	@Override
	public void gotTermsOfService(String tos) {
	}

	@Override
	public void gotTrends(Trends trends) {
	}

	@Override
	public void gotUserDetail(User user) {
	}

	@Override
	public void gotUserListMembers(PagableResponseList userList) {
	}

	@Override
	public void gotUserListMemberships(PagableResponseList userList) {
	}

	@Override
	public void gotUserListStatuses(ResponseList statuslist) {
	}

	@Override
	public void gotUserListSubscribers(PagableResponseList userList) {
	}

	@Override
	public void gotUserListSubscriptions(PagableResponseList userList) {
	}

	@Override
	public void gotUserLists(PagableResponseList userList) {
	}

	@Override
	public void gotUserSuggestions(ResponseList userlist) {
	}

	@Override
	public void gotUserTimeline(ResponseList statuslist) {
	}

	@Override
	public void gotWeeklyTrends(List list) {
	}

	@Override
	public void lookedUpFriendships(ResponseList friendships) {
	}

	@Override
	public void lookedupUsers(ResponseList userlist) {
	}

	/**
	 * Every exception is logged, but only UPDATE_STATUS failures are reported to onError.
	 */
	@Override
	public void onException(TwitterException te, TwitterMethod method) {
		// Logged before the method check, so failed calls of any kind show their status code here,
		// which is -1 when no HTTP response was received.
		DebugLog.logError(6, "onTwitter Error "
				+ te.getStatusCode(), new Object[0]);

		// The null check keeps exceptions without a method away from name(); every method other
		// than UPDATE_STATUS stops after the log above.
		if (method != null && method.name().equals("UPDATE_STATUS")) {
			int response_code = te.getStatusCode();

			TwitterError error = new TwitterError();

			// An IOException cause or a -1 status means no usable response; when Twitter4J reports
			// a network issue the code is 1000, and otherwise, e.g. -1 with some other cause, it
			// is 408.
			if (te.getCause() instanceof IOException
					|| response_code == -1) {
				if (te.isCausedByNetworkIssue()) {
					error.code = 1000;
				} else {
					error.code = 408;
				}

				error.message = te.getMessage();
				//Send call back to caller
				onError(error);

			} else if (response_code == 500) {
				// Status 500 is mapped to 408, the same code used for failures without a response,
				// so onError cannot tell the two apart.
				error.code = 408;
				error.message = te.getMessage();
				onError(error);
			} else if (response_code == 403 || response_code == 401
					|| response_code == 420) {
				// 401, 403 and 420 keep their own status as the error code.
				error.code = response_code;
				error.message = te.getMessage();
				onError(error);

			} else {
				// A 404 or any unlisted code (400, 502, 503...) passes through unchanged too.
				if (response_code == 404) {
					DebugLog.logInfo(6, "No resource Found");
				}
				error.code = response_code;
				error.message = te.getMessage();
				onError(error);
			}

			// Reached after each UPDATE_STATUS branch, so the logged code is the one onError has
			// just received.
			DebugLog.logInfo(6, "onTwitter Error/Exception : "
				+ te.getMessage() + "response Code :" + error.code);
		}
	}

	@Override
	public void reportedSpam(User user) {
	}

	@Override
	public void retweetedStatus(Status status) {
	}

	@Override
	public void searched(QueryResult queryresult) {
	}

	@Override
	public void searchedPlaces(ResponseList placelist) {
	}

	@Override
	public void searchedUser(ResponseList userlist) {
	}

	@Override
	public void sentDirectMessage(DirectMessage dmsg) {
	}

	@Override
	public void subscribedUserList(UserList userlist) {
	}

	@Override
	public void tested(boolean flag) {
	}

	@Override
	public void unsubscribedUserList(UserList userlist) {
	}

	@Override
	public void updatedFriendship(Relationship relation) {
	}

	@Override
	public void updatedProfile(User user) {
	}

	@Override
	public void updatedProfileBackgroundImage(User user) {
	}

	@Override
	public void updatedProfileColors(User user) {
	}

	@Override
	public void updatedProfileImage(User user) {
	}

	@Override
	public void updatedStatus(Status status) {
		// Runs for every updatedStatus callback, before logging.
		onUpdateDone();		
		DebugLog.logInfo(6, "onTwitter updatedStatus Done ");
	}

	@Override
	public void updatedUserList(UserList userlist) {
	}

	/**
	 * The verified User is dropped here as well, so a subclass needing credential results must
	 * override this.
	 */
	@Override
	public void verifiedCredentials(User user) {
	}

}
