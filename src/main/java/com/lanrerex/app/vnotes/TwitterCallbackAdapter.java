package com.lanrerex.app.vnotes;

import java.io.IOException;
import java.util.List;

import com.lanrerex.integration.logging.Logger;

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
 * Base listener for asynchronous twitter4j requests. All callbacks are empty except
 * updatedStatus, which calls onUpdateDone, and onException, which turns a failed
 * UPDATE_STATUS request into a StatusError passed to handleResult.
 */
public abstract class TwitterCallbackAdapter implements TwitterListener
{
	
	/** called when an UPDATE_STATUS request has failed */
	public abstract void handleResult(StatusError error);
	
	/** called when a status update has been done. */
	public abstract void onUpdateDone();
		
	/**
	 * Tested
	 * @param isOK - is Ok
	 */
	@Override
    public void tested(boolean isOK) {
		
	}
    
    /**
     * Looked up Friendships
     * @param statuses - Friendships
     */
	@Override
    public void lookedUpFriendships(ResponseList statuses) {
		
	}

    /**
     * Reported Spam
     * @param reportedSpammer - Reported Spammer.
     */
	@Override
    public void reportedSpam(User reportedSpammer) {
		
	}
  
    /**
     * Create Friendship
     * @param user create friendship
     */
	@Override
    public void createdFriendship(User user) {
		
	}
   
    /**
     * Deleted Friendship
     * @param user destroyed friendship
     */
	@Override
    public void destroyedFriendship(User user) {
		
	}

    /**
     * Deleted User List
     * @param userList destroyed userlist
     */
	@Override
    public void destroyedUserList(UserList userList) {
		
	}
  
    /**
     * Updated User Profile
     * @param user update profile
     */
	@Override
    public void updatedProfile(User user) {
		
	}
   
    /**
     * Updated User Profile
     * @param user updated profile colors
     */
	@Override
    public void updatedProfileColors(User user) {
		
	}

    /**
     * Updated User Profile Image
     * @param user update profile image
     */
	@Override
    public void updatedProfileImage(User user) {
		
	}

    /**
     * Updated User Profile Background Image
     * @param user update profile background image
     */
	@Override
    public void updatedProfileBackgroundImage(User user) {
		
	}

    /**
     * Destroyed Block
     * @param user destroyed block
     */
	@Override
    public void destroyedBlock(User user) {
		
	}

    /**
     * Verified Credentials
     * @param user verified user
     */
	@Override
    public void verifiedCredentials(User user) {
		
	}

	/* Inherited Javadoc */
	@Override
	public void disabledNotification(User targetUser)
	{
		
	}

	/* Inherited Javadoc */
	@Override
	public void enabledNotification(User targetedUser)
	{
		
	}
	
	/**
	 * Destroyed Status
	 * @param destroyedStatus destroyed status
	 */
	@Override
    public void destroyedStatus(Status destroyedStatus) {
		
	}
	
	/**
	 * Created Favorite
	 * @param status created favorite
	 */
	@Override
    public void createdFavorite(Status status) {
		
	}
	
	/**
	 * Deleted Favorite
	 * @param status destroyed favorite
	 */
	@Override
    public void destroyedFavorite(Status status){
		
	}
	
	/**
	 * Updated Status
	 * @param status updated status
	 */
	@Override
    public void updatedStatus(Status status){
		
		// Subclasses are told of the success before the info line is logged, so an exception
		// thrown from onUpdateDone skips the log.
		onUpdateDone();
		Logger.logInfo(6, "onTwitter updatedStatus Done " );
	}
    
    /**
	 * Destroyed DirectMessage
	 * @param directMessage destroyed message
	 */
	@Override
    public void destroyedDirectMessage(DirectMessage directMessage) {
		
	}
	
	/**
	 * Sent DirectMessage
	 * @param directMessage sent message
	 */
	@Override
    public void sentDirectMessage(DirectMessage directMessage) {
		
	}
	
	/**
     * Got Remaining API calls
     * @param status  got rate limitstatus
     */
    @Override
    public void gotRateLimitStatus(final RateLimitStatus status){
    	
    }
	
	/**
     * Got Privacy Setting
     * @param privacyPolicy  privacy policy
     */
    @Override
    public void gotPrivacyPolicy(final String privacyPolicy) {
    	
    }
	
	
	/**
	 * Gotten Terms of Service
	 * @param tos TOS
	 */
	@Override
    public void gotTermsOfService(String tos){
		
		
	}
    
    /**
     * Checked User List Membership
     * @param targetUser checked list membership
     */
	@Override
    public void checkedUserListMembership(User targetUser){
		
	}

    /**
     * Checked User List Subscription
     * @param targetUser checked list subscription
     */
	@Override
    public void checkedUserListSubscription(User targetUser){
		
	}

    /**
     * Addeded User List Member
     * @param addedMember added partcipants
     */
	@Override
    public void addedUserListMember(UserList addedMember) {
		
	}

    /**
     * useradded User Lists Members
     * @param addedMembers updated userlist
     */
	@Override
    public void addedUserListMembers(UserList addedMembers){
		
	}
    
    /**
	 * Destroyed  User List Member
	 * @param deletedMembers deleted members from the list
	 */
	@Override
    public void deletedUserListMember(UserList deletedMembers){
		
	}
	
	/**
	 * Got Similar Places
	 * @see twitter4j.TwitterListener#gotSimilarPlaces(twitter4j.SimilarPlaces)
	 */
	@Override
	public void gotSimilarPlaces(SimilarPlaces places)
	{
	}

	/**
	 * Got Nearby Place
	 * @see twitter4j.TwitterListener#gotNearByPlaces(twitter4j.ResponseList)
	 */
	@Override
	public void gotNearByPlaces(ResponseList places)
	{
	}

	/**
	 * Searched Places
	 * @see twitter4j.TwitterListener#searchedPlaces(twitter4j.ResponseList)
	 */
	@Override
	public void searchedPlaces(ResponseList places)
	{
	}

	/**
	 * Created Place
	 * @see twitter4j.TwitterListener#createdPlace(twitter4j.Place)
	 */
	@Override
	public void createdPlace(Place place)
	{
	}

	/**
	 * Subscribed User List
	 * @see twitter4j.TwitterListener#subscribedUserList(twitter4j.UserList)
	 */
	@Override
	public void subscribedUserList(UserList userList)
	{
	}

	/**
	 * unsubscribed User List
	 * @see twitter4j.TwitterListener#unsubscribedUserList(twitter4j.UserList)
	 */
	@Override
	public void unsubscribedUserList(UserList userList)
	{
	}
	
	/**
	 * Created Block
	 * @see twitter4j.TwitterListener#createdBlock(twitter4j.User)
	 */
	@Override
	public void createdBlock(User targetedUser)
	{
	}

	/**
	 * gotSuggestedUserCategories
	 * @see twitter4j.TwitterListener#gotSuggestedUserCategories(twitter4j.ResponseList)
	 */
	@Override
	public void gotSuggestedUserCategories(ResponseList suggestedUserCategories)
	{
	}

	/**
	 * gotDailyTrends
	 * @see twitter4j.TwitterListener#gotDailyTrends(java.util.List)
	 */
	@Override
	public void gotDailyTrends(List trendsList)
	{
	}

	/**
	 * gotExistsFriendship
	 * @see twitter4j.TwitterListener#gotExistsFriendship(boolean)
	 */
	@Override
	public void gotExistsFriendship(boolean areExists)
	{
	}

	/**
	 * gotShowFriendship
	 * @see twitter4j.TwitterListener#gotShowFriendship(twitter4j.Relationship)
	 */
	@Override
	public void gotShowFriendship(Relationship sourceTargetRelationship)
	{
	}

	/**
	 * gotDirectMessage
	 * @see twitter4j.TwitterListener#gotDirectMessage(twitter4j.DirectMessage)
	 */
	@Override
	public void gotDirectMessage(DirectMessage message)
	{
	}

	/**
	 * gotDirectMessages
	 * @see twitter4j.TwitterListener#gotDirectMessages(twitter4j.ResponseList)
	 */
	@Override
	public void gotDirectMessages(ResponseList messages)
	{
	}

	/**
	 * updatedFriendship
	 * @see twitter4j.TwitterListener#updatedFriendship(twitter4j.Relationship)
	 */
	@Override
	public void updatedFriendship(Relationship updatedRelationship)
	{
	}

	/**
	 * retweetedStatus
	 * @see twitter4j.TwitterListener#retweetedStatus(twitter4j.Status)
	 */
	@Override
	public void retweetedStatus(Status retweetedStatus)
	{
	}

	/**
	 * gotRetweets
	 * @see twitter4j.TwitterListener#gotRetweets(twitter4j.ResponseList)
	 */
	@Override
	public void gotRetweets(ResponseList retweets)
	{
	}

	/**
	 * gotRetweetedByMe
	 * @see twitter4j.TwitterListener#gotRetweetedByMe(twitter4j.ResponseList)
	 */
	@Override
	public void gotRetweetedByMe(ResponseList retweetedByMe)
	{
	}

	/**
	 * gotRetweetedToMe
	 * @see twitter4j.TwitterListener#gotRetweetedToMe(twitter4j.ResponseList)
	 */
	@Override
	public void gotRetweetedToMe(ResponseList retweetedToMe)
	{
	}

	/**
	 * gotRetweetedByUser
	 * @see twitter4j.TwitterListener#gotRetweetedByUser(twitter4j.ResponseList)
	 */
	@Override
	public void gotRetweetedByUser(ResponseList retweetedByUser)
	{
	}

	/**
	 * gotRetweetedToUser
	 * @see twitter4j.TwitterListener#gotRetweetedToUser(twitter4j.ResponseList)
	 */
	@Override
	public void gotRetweetedToUser(ResponseList retweetedToUser)
	{
	}

	/**
	 * gotRetweetsOfMe
	 * @see twitter4j.TwitterListener#gotRetweetsOfMe(twitter4j.ResponseList)
	 */
	@Override
	public void gotRetweetsOfMe(ResponseList retweetsOfMe)
	{
	}

	/**
	 * gotRetweetedByIDs
	 * @see twitter4j.TwitterListener#gotRetweetedByIDs(twitter4j.IDs)
	 */
	@Override
	public void gotRetweetedByIDs(IDs ids)
	{
	}

	/**
	 * gotAccountSettings
	 * @see twitter4j.TwitterListener#gotAccountSettings(twitter4j.AccountSettings)
	 */
	@Override
	public void gotAccountSettings(AccountSettings settings)
	{
	}

	/**
	 * gotTrends
	 * @see twitter4j.TwitterListener#gotTrends(twitter4j.Trends)
	 */
	@Override
	public void gotTrends(Trends trends)
	{
	}

	/**
	 * gotRelatedResults
	 * @see twitter4j.TwitterListener#gotRelatedResults(twitter4j.RelatedResults)
	 */
	@Override
	public void gotRelatedResults(RelatedResults relatedResults)
	{
	}

	/**
	 * gotAccountTotals
	 * @see twitter4j.TwitterListener#gotAccountTotals(twitter4j.AccountTotals)
	 */
	@Override
	public void gotAccountTotals(AccountTotals accountTotals)
	{
	}

	/**
	 * gotUserSuggestions
	 * @see twitter4j.TwitterListener#gotUserSuggestions(twitter4j.ResponseList)
	 */
	@Override
	public void gotUserSuggestions(ResponseList userSuggestions)
	{
	}

	/**
	 * gotGeoDetails
	 * @see twitter4j.TwitterListener#gotGeoDetails(twitter4j.Place)
	 */
	@Override
	public void gotGeoDetails(Place place)
	{
	}

	/**
	 * gotReverseGeoCode
	 * @see twitter4j.TwitterListener#gotReverseGeoCode(twitter4j.ResponseList)
	 */
	@Override
	public void gotReverseGeoCode(ResponseList reverseGeoCode)
	{
	}

	/**
	 * gotMemberSuggestions
	 * @see twitter4j.TwitterListener#gotMemberSuggestions(twitter4j.ResponseList)
	 */
	@Override
	public void gotMemberSuggestions(ResponseList memberSuggestions)
	{
	}

	/**
	 * gotWeeklyTrends
	 * @see twitter4j.TwitterListener#gotWeeklyTrends(java.util.List)
	 */
	@Override
	public void gotWeeklyTrends(List weeklyTrends)
	{
	}

	/**
	 * gotAvailableTrends
	 * @see twitter4j.TwitterListener#gotAvailableTrends(twitter4j.ResponseList)
	 */
	@Override
	public void gotAvailableTrends(ResponseList availableTrends)
	{
	}

	/**
	 * gotLocationTrends
	 * @see twitter4j.TwitterListener#gotLocationTrends(twitter4j.Trends)
	 */
	@Override
	public void gotLocationTrends(Trends locationTrends)
	{
	}

	/**
	 * gotCurrentTrends
	 * @see twitter4j.TwitterListener#gotCurrentTrends(twitter4j.Trends)
	 */
	@Override
	public void gotCurrentTrends(Trends trends)
	{
	}
	
	/**
	 * Created a Userlist
	 * 
	 * @param userList
	 *            - Returns a created userlist
	 * 
	 */
	@Override
    public void createdUserList(UserList userList) {
		
	}

    /**
	 * Updated a Userlist
	 * @param userList - Returns a updated userlist
	 * 
	 */
	@Override
    public void updatedUserList(UserList userList) {
		
	}


	/**
	 * Got All User List for a User
	 * @param userLists - Returns userlists
	 * 
	 */
	@Override
    public void gotAllUserLists(ResponseList userLists) {
		
	}

	/**
	 * Got the Show User List
	 * 
	 * @param userList
	 *            - Returns the Userlist
	 * 
	 */
	@Override
    public void gotShowUserList(UserList userList) {
		
	}

	/**
	 * Looked up Users
	 * @param public_friends - Returns the users
	 */	
	@Override
    public void lookedupUsers(ResponseList public_friends) {
		
	}
	
	/** called when an Exception occurs while making a call in twitter4j;
	 * a failed UPDATE_STATUS request is passed to handleResult */	
	@Override
	public void onException(final TwitterException e, final TwitterMethod method) {
		// Every failure is logged with its status code, whatever the method; only UPDATE_STATUS
		// failures can reach handleResult.
		Logger.logError(6, "onTwitter Error " + e.getStatusCode());

		// A null method is checked before name() is read, so a failure with no method is only
		// logged.
		if (null != method && method.name().equals("UPDATE_STATUS"))
		{
			// twitter4j reports -1 when no HTTP status was received.
			int responseCode = e.getStatusCode();
		
			// A new StatusError is built for each failure and passed to handleResult.
			final StatusError statusError = new StatusError();
			
			// I/O causes and missing status codes are tested first, so they are never mapped by
			// status code even if a code is present.
			if (e.getCause() instanceof IOException || responseCode == -1)
			{ // I/O failures and missing status codes: 1000 for network issues, else 408
				// A network issue is reported as 1000; any other I/O failure or missing code is
				// reported as 408.
				if (e.isCausedByNetworkIssue()) {
					statusError.code = 1000;
				} else {
					statusError.code = 408;
				}
				statusError.message = e.getMessage();	
				handleResult(statusError);
				
			}else if (responseCode == 500){
				    // A server error 500 reaches subclasses as 408, the same code as a non-network
				    // I/O failure.
				    statusError.code = 408;	
					statusError.message = e.getMessage();	
					handleResult(statusError);					
			}else if (responseCode == 403 || responseCode == 401 || responseCode == 420){
				// Codes 401, 403 and 420 are passed on unchanged.
				statusError.code = responseCode;
				statusError.message = e.getMessage();	
				handleResult(statusError);
			}else{
				// A 404, and any code not matched above, is passed on unchanged too.
				if (responseCode == 404){
					Logger.logInfo(6, "No resource Found");
				}
				statusError.code = responseCode;
				statusError.message = e.getMessage();	
				handleResult(statusError);
			} 
			Logger.logInfo(6, "onTwitter Error/Exception : " + e.getMessage() + "response Code :" +statusError.code);
		}		
	}
	
	/**
     * Got Mentions
     * @param mentions - Mentions
     */
	@Override
    public void gotMentions(ResponseList mentions) {
		
	}
	
	/**
     * Got User Details
     * @param user - Returns User
     */	
	@Override
    public void gotUserDetail(User user) {
		
	}
    
    /**
     * Got the Blocking Users
     * @param users - Blocked Users
     */		
	@Override
    public void gotBlockingUsers(ResponseList users) {
		
	}
	
	/**
     * Searched a User
     * @param users - Returns Users
     */
   @Override
    public void searchedUser(ResponseList users) {
		
	}
   
	/** 
	 * Notified that a search is complete
	 * @see twitter4j.TwitterListener#searched(twitter4j.QueryResult)
	 */
	@Override
	public void  searched(QueryResult queryResult) {
		
	}
	
	/**
     * Got the Direct Messages Sent
     * @param text - Returns Direct Messages
     */
	@Override
    public void gotSentDirectMessages(ResponseList text) {
		
	}
	
	/**
     * Got Retweeted by
     * @param text - Returns Retweeted by
     */
	@Override
    public void gotRetweetedBy(ResponseList text) {
		
	}
    
    /**
     * Got the Public Timeline
     * @param publicTimeline - Returns the public timeline
     */
	@Override
    public void gotPublicTimeline(ResponseList publicTimeline) {
		
	}
    
    /**
     * Got the Show Status
     * @param status - Returns the status
     */
	@Override
    public void gotShowStatus(Status status) {
		
	}
	
	/**
     * Got the FriendsTimLine
     * @param friendsTimelineStatuses - Returns FriendTimeline
     */
	@Override
    public void gotFriendsTimeline(ResponseList friendsTimelineStatuses) {
		
	}
	
	/**
     * Got the Home Timeline
     * @param homeTimelineStatuses  - Returns homeTimelineStatuses
     */
	@Override
    public void gotHomeTimeline(ResponseList homeTimelineStatuses) {
		
	}
	
	/**
     * Got the User Timeline
     * @param userTimelineStatuses - Returns userTimelineStatuses
     */

    @Override
    public void gotUserTimeline(ResponseList userTimelineStatuses) {
		
	}

	/**
     * Got Followers IDs
     * @param objIDs - Followers IDs
     */
	@Override
    public void gotFollowersIDs(IDs objIDs) {
		
	}

   /**
     * Got the Friends IDs
     * @param objIDs - Friends IDs
     */
	@Override
    public void gotFriendsIDs(IDs objIDs) {
		
	}
	
	/**
     * Got the Favorites
     * @param favoritesStatuses - Favorites
     */
	@Override
    public void gotFavorites(ResponseList favoritesStatuses) {
		
	}
	
	/**
     * Got Exists Block
     * @param doesBlock - Exists Block
     */
   @Override
    public void gotExistsBlock(boolean doesBlock) {
		
	}
	
	/**
	 * Got Blocking Users IDs; the result is ignored here.
	 */
	@Override
    public void gotBlockingUsersIDs(IDs objIDs) {
		
	}
	
	/**
     * Got Incoming Friendship requests
     * @param incomingFriendships - Returns the IDs
     */
   @Override
    public void gotIncomingFriendships(IDs incomingFriendships) {
		
	}
	
	/**
     * Got OutGoing Friendship requests
     * @param outgoingFriendships - Returns the IDs
     */

    @Override
    public void gotOutgoingFriendships(IDs outgoingFriendships) {
		
	}
	
	/**
     * Got Friends List
     * @param nextCursorSupport - Returns PagableResponseList
     */
   @Override
    public void gotFriendsStatuses(PagableResponseList nextCursorSupport) {
		
	}
	
	/**
     * Got Followers Status
     * @param nextCursorSupport - Returns PagableResponseList
     */
	 @Override
    public void gotFollowersStatuses(PagableResponseList nextCursorSupport) {
		
	}
	
	/**
     * Got User List Subscriptions
     * @param subscriptions - User List Subscriptions
     */

	   @Override
	    public void gotUserListSubscriptions(PagableResponseList subscriptions) {
			
		}
	   
		/**
	     * Got User List Subscribers
	     * @param subscribers - User List Subscribers
	     */

		   @Override
		    public void gotUserListSubscribers(PagableResponseList subscribers) {
				
			}
	       
       /**
	     * Got User List Statuses
	     * @param calledFor - User List Statuses
	     */
	       @Override
		    public void gotUserListStatuses(ResponseList calledFor) {
				
			}
	
	/**
     * Got All User List Members
     * @param userlists - Returns the members
     */

		   @Override
		    public void gotUserListMembers(PagableResponseList userlists) {
				
			}
		/**
	     * Got the User List
	     * @param userLists - Returns userlists
	     */

			   @Override
			    public void gotUserLists(PagableResponseList userLists) {
					
				}
		
		/**
	     * Got the User List Memberships
	     * @param userLists - Returns userlists
	     */
			   @Override
			    public void gotUserListMemberships(PagableResponseList userLists) {
					
				}

 	/**
     * Got Profile Image
     * 
     * @param profileImage
     *            - Returns Profile Image
     * 
     */
 	@Override
    public void gotProfileImage(ProfileImage profileImage) {

 	}
     
}
