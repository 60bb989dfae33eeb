/*
 * Declares the HTTP endpoints of a school-organization backend (content, subscriptions, sponsors,
 * logins, supply lists, hall passes, student ID cards, conversations, tip line) as a Retrofit
 * service interface. Each method's annotations give the HTTP verb and a relative URL template:
 * @Path arguments fill the braced segments, @Query arguments become query-string parameters, and
 * @Body objects are serialized as the request body. Calling a method sends nothing by itself. Each
 * one returns a SiaCall, the return type that ErrorHandlingCallAdapterFactory recognizes and
 * wraps, and the request runs only when that call is executed. Organization-scoped routes mostly
 * begin with api/{orgId}, while account, login, conversation and global routes use fixed prefixes
 * and pass ids elsewhere or not at all.
 */
package com.pelnonix.schoolinfocore.network;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.model.AppInfo;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.AppPasswordCheck;
import com.pelnonix.schoolinfocore.model.dto.BoolResult;
import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.model.dto.HallPassCheckInQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassCreateQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassParameters;
import com.pelnonix.schoolinfocore.model.dto.HallPassParamsQuery;
import com.pelnonix.schoolinfocore.model.dto.HallPassReason;
import com.pelnonix.schoolinfocore.model.dto.HallPassStatus;
import com.pelnonix.schoolinfocore.model.dto.HallPassStudent;
import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.NewsfeedCategory;
import com.pelnonix.schoolinfocore.model.dto.Organization;
import com.pelnonix.schoolinfocore.model.dto.OrganizationAccessResult;
import com.pelnonix.schoolinfocore.model.dto.OrganizationSubscription;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.model.dto.RemainingHallPasses;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.model.dto.SponsorStats;
import com.pelnonix.schoolinfocore.model.dto.State;
import com.pelnonix.schoolinfocore.model.dto.StudentIdAssociation;
import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.SubscriptionStatus;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.model.dto.TipLineInfo;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationAttachmentModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationMessageModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.ConversationParticipantModel;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.AddParticipantsToConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.AttendConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CloseConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CreateConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.CreateConversationMessageCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.DeleteConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.LeaveConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.MuteConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.RemoveParticipantsFromConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.RenameConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.conversation.command.UnmuteConversationCommand;
import com.pelnonix.schoolinfocore.model.dto.v2.AppLogout;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserOrganizationConnection;
import com.pelnonix.schoolinfocore.model.dto.v2.AuthOptions;
import com.pelnonix.schoolinfocore.model.dto.v2.ChangePassword;
import com.pelnonix.schoolinfocore.model.dto.v2.CleverLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthParams;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleAuthResult;
import com.pelnonix.schoolinfocore.model.dto.v2.GoogleLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.LdapLoginParams;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.dto.v2.OrganizationIdModel;
import com.pelnonix.schoolinfocore.model.dto.v2.RegisterDevice;
import com.pelnonix.schoolinfocore.model.dto.v2.RegistrationParams;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AuthData;

import java.util.List;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiClientInterface {

	/**
	 * The appId argument fills the {orgId} segment, and resourceSet and revision become further
	 * segments, so appId 7 with "home" and "3" requests api/7/Content/home/3. Retrofit
	 * percent-encodes a slash inside either string rather than adding a segment. The reply stays
	 * an untyped JsonObject for the caller to read.
	 */
	@GET("api/{orgId}/Content/{resourceSet}/{revision}")
    SiaCall<JsonObject> getContent(@Path("orgId") int appId, @Path("resourceSet") String resourceSet, @Path("revision") String revision);
	
	/**
	 * Pages the newsfeed by number and adds the device id to the query string, e.g. appId 7, page
	 * 2 and device "abc" request api/7/Content/Newsfeed?page=2&deviceId=abc.
	 */
	@GET("api/{orgId}/Content/Newsfeed")
    SiaCall<JsonObject> getNewsItems(@Path("orgId") int appId, @Query("page") int pageNumber, @Query("deviceId") String deviceId);


	/**
	 * Same paging idea as getNewsItems, but the page number is a path segment and the reply is
	 * decoded into NewsDataNodePage instead of raw JSON.
	 */
	@GET("api/{orgId}/Content/News/Page/{page}")
	SiaCall<NewsDataNodePage> getNewsPage(@Path("orgId") int appId, @Path("page") int page);

	/**
	 * newsFeedCategoryId is a boxed Integer so callers can pass null, in which case Retrofit
	 * leaves that parameter out of the query string entirely.
	 */
	@GET("api/{orgId}/Content/ContactNews/{contactId}")
	SiaCall<JsonObject> getContactNews(@Path("orgId") int appId, @Path("contactId") int contactId, @Query("newsFeedCategoryId") Integer newsFeedCategoryId);
	
	/**
	 * Posts the whole Subscription object as the body and reads the reply into ApiOperationResult.
	 */
	@POST("api/{orgId}/Subscription/Subscribe")
    SiaCall<ApiOperationResult> subscribe(@Path("orgId") int appId, @Body Subscription subscribe);
	
	@GET("api/{orgId}/Subscription/{deviceId}/status")
    SiaCall<SubscriptionStatus> getSubscriptionStatus(@Path("orgId") int appId, @Path("deviceId") String deviceId);
    
	/**
	 * Looks up the same device path as getSubscriptionStatus, but the reply is reduced to a
	 * BoolResult instead of the full status.
	 */
	@GET("api/{orgId}/Subscription/{deviceId}/IsSubscribed")
	SiaCall<BoolResult> isSubscribed(@Path("orgId") int appId, @Path("deviceId") String deviceId);
	
	/**
	 * Takes the same Subscription body type as subscribe, posted to ResetCounter instead.
	 */
	@POST("api/{orgId}/Subscription/ResetCounter")
    SiaCall<ApiOperationResult> resetBadgeCounter(@Path("orgId") int appId, @Body Subscription subscription);
    
    /**
     * Lists categories for the organization as a whole, while getNewsfeedCategories below narrows
     * them to one contact; both send the device id as a query parameter.
     */
    @GET("api/{orgId}/NewsfeedCategories")
    SiaCall<List<NewsfeedCategory>> getCategorySubscriptions(@Path("orgId") int appId, @Query("deviceId") String currentDeviceId);
    
    @GET("api/{orgId}/Contacts/{contactId}/NewsfeedCategories")
    SiaCall<List<NewsfeedCategory>> getNewsfeedCategories(@Path("orgId") int appId, @Path("contactId") int contactId, @Query("deviceId") String deviceId);

	@GET("api/{orgId}/Sponsors/Random")
	SiaCall<Sponsor> getRandomSponsor(@Path("orgId") int appId);
	
	/**
	 * Serve and Hit are separate bodiless POSTs keyed by sponsor id, so recording a display and
	 * recording a tap take one call each.
	 */
	@POST("api/{orgId}/Sponsors/{sponsorId}/Serve")
	SiaCall<ApiOperationResult> sponsorShown(@Path("orgId") int appId, @Path("sponsorId") int sponsorId);
	
	@POST("api/{orgId}/Sponsors/{sponsorId}/Hit")
	SiaCall<ApiOperationResult> sponsorHit(@Path("orgId") int appId, @Path("sponsorId") int sponsorId);
	
	/**
	 * Unlike the per-sponsor calls, this posts a SponsorStats body to a global route with no
	 * organization segment.
	 */
	@POST("api/global/sponsors/stats")
    SiaCall<ApiOperationResult> sendSponsorStats(@Body SponsorStats stats);

    /**
     * No user id is passed in the path, query or body of the api/me routes.
     */
    @GET("api/me")
    SiaCall<UserProfileModel> getProfileData();

    /**
     * Sent as multipart form data. The three text fields become parts named userName, firstName
     * and lastName, and the file part carries its own name and headers inside MultipartBody.Part.
     * The Accept header asks for JSON, which is read into ApiOperationResult.
     */
    @POST("api/me/profile")
    @Multipart
    @Headers("Accept: application/json")
    SiaCall<ApiOperationResult> updateAppProfile(@Part("userName") RequestBody userName,
                                                   @Part("firstName") RequestBody firstName,
                                                   @Part("lastName") RequestBody lastName,
                                                   @Part MultipartBody.Part file);

    /**
     * ldapLogin, register, cleverLogin and googleLogin all return AuthData wrapped in
     * GenericApiOperationResult, so their replies share one shape.
     */
    @POST("api/ldapLogin")
    SiaCall<GenericApiOperationResult<AuthData>> ldapLogin(@Body LdapLoginParams loginParams);

    @POST("api/register")
    SiaCall<GenericApiOperationResult<AuthData>> register(@Body RegistrationParams registrationParams);

    @POST("api/registerDevice")
    SiaCall<ApiOperationResult> registerDevice(@Body RegisterDevice newAppDevice);

    @POST("api/changePassword")
    SiaCall<ApiOperationResult> changePassword(@Body ChangePassword changePassword);

    /**
     * Although this is a POST, the email and organization id travel as query parameters and no
     * body is sent.
     */
    @POST("api/sendResetPasswordEmail")
    SiaCall<ApiOperationResult> sendPasswordResetEmail(@Query("email") String email, @Query("orgId") int orgId);

    /**
     * Here the organization id sits after the global prefix rather than as the first segment.
     */
    @GET("api/global/bundle/info/{orgId}")
    SiaCall<AppInfo> getAppInfo(@Path("orgId") int orgId);

    @POST("api/logout")
    SiaCall<ApiOperationResult> logout(@Body AppLogout appLogout);

    @GET("api/global/Countries")
    SiaCall<List<Country>> getCountries();

    @GET("api/global/Countries/{countryId}/States")
    SiaCall<List<State>> getStates(@Path("countryId") int countryId);

    /**
     * Countries, states and organizations form a drill-down: a country id from getCountries feeds
     * getStates, and both ids feed this call.
     */
    @GET("api/global/Countries/{countryId}/States/{stateId}/Organizations")
    SiaCall<List<Organization>> getOrganizations(@Path("countryId") int countryId,
                                                 @Path("stateId") int stateId);

    /**
     * districtId is nullable; when it is null, the districtId parameter is dropped from the query
     * string.
     */
    @GET("api/checkaccess/{orgId}")
    SiaCall<OrganizationAccessResult> checkOrganizationAccess(@Path("orgId") final int orgId, @Query("districtId") final Integer districtId);

    @GET("api/{orgId}/SupplyLists")
    SiaCall<List<SupplyList>> getSupplyLists(@Path("orgId") final int orgId);

    /**
     * Items and affiliates are fetched per list, with a listHeaderId taken from a list returned by
     * getSupplyLists.
     */
    @GET("api/{orgId}/SupplyLists/{listHeaderId}/Items")
    SiaCall<List<SupplyListItem>> getSupplyListItems(@Path("orgId") final int orgId, @Path("listHeaderId") final int listHeaderId);

    @GET("api/{orgId}/SupplyLists/{listHeaderId}/Affiliates")
    SiaCall<List<SupplyListAffiliate>> getSupplyListAffiliates(@Path("orgId") final int orgId, @Path("listHeaderId") final int listHeaderId);

    /**
     * Returns a raw ResponseBody, so nothing is decoded, and the caller must close it to release
     * the connection. The list id fills the {tlId} segment and the retailer name goes in the query
     * string.
     */
    @POST("api/{orgId}/tlStat/{tlId}/targetHit")
    SiaCall<ResponseBody> trackBuySupplyList(@Path("orgId") final int orgId, @Path("tlId") final int listId, @Query("retailer") final String retailer);
	
	/**
	 * The only route outside the api/ prefix. It fetches a file by id as a raw ResponseBody, which
	 * the caller reads and must close.
	 */
	@GET("FileResource/DownloadFile/{id}")
    SiaCall<ResponseBody> getFile(@Path("id") String id);
	
	/**
	 * Narrows a district's organizations to one class id; getDistrictOrganizations below returns
	 * them unfiltered.
	 */
	@GET("api/global/Districts/{districtId}/Classes/{classId}")
    SiaCall<List<DistrictOrganizationListItem>> getDistrictClassOrganizations(@Path("districtId") int districtId, @Path("classId") int classId);

    @GET("api/global/Districts/{districtId}/Organizations")
    SiaCall<List<DistrictOrganizationListItem>> getDistrictOrganizations(@Path("districtId") int districtId);

    @POST("api/cleverLogin")
    SiaCall<GenericApiOperationResult<AuthData>> cleverLogin(@Body CleverLoginParams cleverLoginParams);

    /**
     * Resolves a district id to an OrganizationIdModel, with the district passed as a query
     * parameter rather than a path segment.
     */
    @GET("api/global/districtPrimaryOrganization")
    SiaCall<OrganizationIdModel> getOrganizationIdForDistrict(@Query("districtId") int districtId);

    @GET("api/global/organization/{orgId}/authoptions")
    SiaCall<AuthOptions> getOrganizationAuthOptions(@Path("orgId") int orgId);

    @GET("api/global/Districts/{districtId}/AppTheme")
    SiaCall<AppTheme> getAppThemeForDistrict(@Path("districtId") int districtId);

    @GET("api/global/district/{districtId}/setup")
    SiaCall<DistrictSetupModel> getDistrictSetupModel(@Path("districtId") int districtId);

    /**
     * googleAuth returns GoogleAuthResult rather than AuthData, unlike googleLogin below, which
     * yields AuthData.
     */
    @POST("api/googleAuth")
    SiaCall<GenericApiOperationResult<GoogleAuthResult>> googleAuth(@Body GoogleAuthParams googleAuthParams);

    @POST("api/googleLogin")
    SiaCall<GenericApiOperationResult<AuthData>> googleLogin(@Body GoogleLoginParams googleLoginParams);

    @POST("api/me/organizations")
    SiaCall<ApiOperationResult> createOrUpdateAppUserOrganizationConnection(@Body AppUserOrganizationConnection connection);

    /**
     * These hall-pass fetches are POSTs because the HallPassParamsQuery goes in the body, and each
     * reply wraps its data in GenericApiOperationResult.
     */
    @POST("api/{orgId}/HallPass/Parameters")
    SiaCall<GenericApiOperationResult<HallPassParameters>> getHallPassParameters(@Path("orgId") int orgId, @Body HallPassParamsQuery body);

    @POST("api/{orgId}/HallPass/Students")
    SiaCall<GenericApiOperationResult<List<HallPassStudent>>> getHallPassStudents(@Path("orgId") int orgId, @Body HallPassParamsQuery body);

    @GET("api/{orgId}/HallPass/Reasons")
    SiaCall<List<HallPassReason>> getHallPassReasons(@Path("orgId") int orgId);

    @GET("api/{orgId}/HallPass/Teachers")
    SiaCall<List<HallPassTeacher>> getHallPassTeachers(@Path("orgId") int orgId);

    /**
     * The active pass is looked up by device id, not by student.
     */
    @GET("api/{orgId}/HallPass/Active/{deviceId}")
    SiaCall<HallPass> getActiveHallPass(@Path("orgId") int orgId, @Path("deviceId") String deviceId);

    /**
     * Issuing returns the created HallPass inside the wrapper, while check-in below returns only
     * an ApiOperationResult.
     */
    @POST("api/{orgId}/HallPass/Issue")
    SiaCall<GenericApiOperationResult<HallPass>> issueHallPass(@Path("orgId") int orgId, @Body HallPassCreateQuery body);

    @POST("api/{orgId}/HallPass/CheckIn")
    SiaCall<ApiOperationResult> checkInHallPass(@Path("orgId") int orgId, @Body HallPassCheckInQuery body);

    /**
     * studentId is a String here, while getHallPassStatus takes an int student ID card id, so the
     * two calls identify a student differently.
     */
    @GET("api/{orgId}/HallPass/Remaining/{studentId}")
    SiaCall<RemainingHallPasses> getRemainingHallPasses(@Path("orgId") int orgId, @Path("studentId") String studentId);

    @GET("api/{orgId}/HallPass/StudentStatus/{studentIdCardId}")
    SiaCall<HallPassStatus> getHallPassStatus(@Path("orgId") int orgId, @Path("studentIdCardId") int studentIdCardId);

    /**
     * Posts the AppPasswordCheck body for the organization and reports the outcome as an
     * ApiOperationResult.
     */
    @POST("api/{orgId}/AppOptions/CheckPassword")
    SiaCall<ApiOperationResult> checkPassword(@Path("orgId") int orgId, @Body AppPasswordCheck appPasswordCheck);

    /**
     * The portal selector repeats the country, state and organization drill-down, with every level
     * returned as PortalOrganizationSelectorListItem.
     */
    @GET("api/global/Portal/Countries")
    SiaCall<List<PortalOrganizationSelectorListItem>> getPortalCountries();

    @GET("api/global/Portal/Countries/{countryId}/States")
    SiaCall<List<PortalOrganizationSelectorListItem>> getPortalStates(@Path("countryId") int countryId);

    @GET("api/global/Portal/Countries/{countryId}/States/{stateId}/Organizations")
    SiaCall<List<PortalOrganizationSelectorListItem>> getPortalOrganizations(@Path("countryId") int countryId,
                                                         @Path("stateId") int stateId);

    /**
     * Three overloads hit the same Search route, and each sends only the parameters it declares.
     * This one adds countryId, stateId and query to the query string.
     */
    @GET("api/global/Portal/Search")
    SiaCall<List<PortalOrganizationSelectorListItem>> searchPortalOrganizations(@Query("countryId") int countryId,
                                                                                @Query("stateId") int stateId,
                                                                                @Query("query") String query);

    /**
     * Sends countryId and query only, with no state filter.
     */
    @GET("api/global/Portal/Search")
    SiaCall<List<PortalOrganizationSelectorListItem>> searchPortalOrganizations(@Query("countryId") int countryId,
                                                                                @Query("query") String query);

    /**
     * Sends only the search text.
     */
    @GET("api/global/Portal/Search")
    SiaCall<List<PortalOrganizationSelectorListItem>> searchPortalOrganizations(@Query("query") String query);

    /**
     * Lists the device's subscriptions across organizations, under the global prefix without an
     * organization segment.
     */
    @GET("api/global/Subscription/{deviceId}/Subscriptions")
    SiaCall<List<OrganizationSubscription>> getOrganizationSubscriptions(@Path("deviceId") String deviceId);

    @POST("api/{orgId}/StudentIdCard/Associate")
    SiaCall<ApiOperationResult> associateStudentId(@Path("orgId") int orgId, @Body StudentIdAssociation studentIdAssociation);

    /**
     * DELETE on the same path that getStudentIdCard reads, so the association is keyed by
     * organization and device id.
     */
    @DELETE("api/{orgId}/StudentIdCard/{deviceId}")
    SiaCall<ApiOperationResult> disassociateStudentId(@Path("orgId") int orgId, @Path("deviceId") String deviceId);

    @GET("api/{orgId}/StudentIdCard/{deviceId}")
    SiaCall<StudentIdCard> getStudentIdCard(@Path("orgId") int orgId, @Path("deviceId") String deviceId);

    /**
     * Conversation routes take the organization as a query parameter, not a path segment. Paging
     * uses page and pageSize.
     */
    @GET("api/conversations/myconversations")
    SiaCall<List<ConversationModel>> getConversations(@Query("orgId") int orgId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * UUID query values are written in their standard string form.
     */
    @GET("api/conversation/participants")
    SiaCall<List<ConversationParticipantModel>> getConversationParticipants(@Query("conversationId") UUID conversationId);

    @GET("api/conversations/availableParticipants")
    SiaCall<List<ConversationParticipantModel>> getAvailableParticipants(@Query("orgId") int orgId);

    /**
     * Command-style POSTs return SiaCall<Void>: the reply body is not decoded into a model, so
     * only the response status tells the caller whether the command succeeded.
     */
    @POST("api/conversations/rename")
    SiaCall<Void> renameConversation(@Body RenameConversationCommand renameConversationCommand);

    @POST("api/conversations/leave")
    SiaCall<Void> leaveConversation(@Body LeaveConversationCommand leaveConversationCommand);

    @POST("api/conversations/removeparticipants")
    SiaCall<Void> removeParticipantsFromConversation(@Body RemoveParticipantsFromConversationCommand removeParticipantsFromConversationCommand);

    @POST("api/conversations/addparticipants")
    SiaCall<Void> addParticipantsToConversation(@Body AddParticipantsToConversationCommand addParticipantsToConversationCommand);

    @POST("api/conversations/close")
    SiaCall<Void> closeConversation(@Body CloseConversationCommand closeConversationCommand);

    @GET("api/conversations/attachments")
    SiaCall<List<ConversationAttachmentModel>> getAttachments(@Query("conversationId") UUID conversationId);

    /**
     * Multipart request with four named text parts (body, name, email, phone) and an attachment
     * part that carries its own name. The organization id is still in the path.
     */
    @POST("api/{orgId}/TipLine")
    @Multipart
    @Headers("Accept: application/json")
    SiaCall<ApiOperationResult> sendTip(
            @Path("orgId") int orgId,
            @Part("body") RequestBody body,
            @Part("name") RequestBody name,
            @Part("email") RequestBody email,
            @Part("phone") RequestBody phone,
            @Part MultipartBody.Part attachment);

    /**
     * Unlike the other conversation commands, creation returns the new ConversationModel, and
     * createConversationMessage returns the stored message.
     */
    @POST("api/conversations/create")
    SiaCall<ConversationModel> createConversation(@Body CreateConversationCommand createConversationCommand);

    @POST("api/conversations/createmessage")
    SiaCall<ConversationMessageModel> createConversationMessage(@Body CreateConversationMessageCommand createConversationMessageCommand);

    /**
     * Pages a single conversation's messages, with the conversation UUID, page and pageSize all in
     * the query string.
     */
    @GET("api/conversations/messages")
    SiaCall<List<ConversationMessageModel>> getConversationMessages(@Query("conversationId") UUID conversationId,
                                                                    @Query("page") int page,
                                                                    @Query("pageSize") int pageSize);

    /**
     * Here the conversation UUID is a path segment rather than a query value.
     */
    @GET("api/conversation/{conversationId}")
    SiaCall<ConversationModel> getConversation(@Path("conversationId") UUID conversationId);

    @POST("api/conversations/attend")
    SiaCall<Void> attendConversation(@Body AttendConversationCommand attendConversationCommand);

    @POST("api/conversations/delete")
    SiaCall<Void> deleteConversation(@Body DeleteConversationCommand deleteConversationCommand);

    @POST("api/conversations/mute")
    SiaCall<Void> muteConversation(@Body MuteConversationCommand muteConversationCommand);

    @POST("api/conversations/unmute")
    SiaCall<Void> unmuteConversation(@Body UnmuteConversationCommand unmuteConversationCommand);

    /**
     * The Accept header asks for plain text, and the reply is returned as a String. altTag goes in
     * the query string next to the multipart file part.
     */
    @Headers("Accept: text/plain")
    @Multipart
    @POST("api/files")
    SiaCall<String> uploadFile(@Part MultipartBody.Part file, @Query("altTag") String altTag);

    @GET("api/{orgId}/TipLine/Info")
    SiaCall<TipLineInfo> getTipLineInfo(@Path("orgId") int orgId);

    /**
     * Fetches MyAlerts for one organization id.
     */
    @GET("api/{orgId}/MyAlerts/")
    SiaCall<MyAlerts> getMyAlerts(@Path("orgId") int orgId);
}
