/*
 * Creates the fragment for a FragmentType id and hands it an optional argument object. getFragment
 * checks the id against each constant in turn, builds a new instance of the matching class, and,
 * when an object is given, stores it in an arguments Bundle under "fragment_object". Every call
 * returns a fresh fragment, and an id with no branch gives null. FragmentType supplies the ids,
 * and each of its 50 constants has a branch here.
 */
package com.tordabex.sandbox.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tordabex.sandbox.modules.buddies.fragments.FragmentContactList;
import com.tordabex.sandbox.modules.buddies.fragments.FragmentContactSearch;
import com.tordabex.sandbox.modules.companies.fragments.FragmentCompaniesDirectory;
import com.tordabex.sandbox.modules.companies.fragments.FragmentCompanyProfile;
import com.tordabex.sandbox.modules.companies.fragments.FragmentIndustryCompaniesList;
import com.tordabex.sandbox.modules.companies.fragments.FragmentSelectCompany;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentCreateFeed;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeedDetail;
import com.tordabex.sandbox.modules.feeds.fragments.FragmentFeedsNotifications;
import com.tordabex.sandbox.modules.members.fragments.FragmentMember;
import com.tordabex.sandbox.modules.members.fragments.FragmentMembersDirectory;
import com.tordabex.sandbox.modules.members.fragments.FragmentRecommendedMembers;
import com.tordabex.sandbox.modules.orders.fragments.FragmentMyRoomOrders;
import com.tordabex.sandbox.modules.orders.fragments.OrderHistoryFragment;
import com.tordabex.sandbox.modules.registration.fragments.FragmentStandardRegistrationStepOne;
import com.tordabex.sandbox.modules.registration.fragments.FragmentStandardRegistrationStepTwo;
import com.tordabex.sandbox.modules.registration.fragments.FragmentWechatRegistrationStepOne;
import com.tordabex.sandbox.modules.registration.fragments.FragmentWechatRegistrationStepTwo;
import com.tordabex.sandbox.ui.activities.PostRegistrationFragment;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.ui.fragments.CompanyInvitationsFragment;
import com.tordabex.sandbox.ui.fragments.FragmentAbout;
import com.tordabex.sandbox.ui.fragments.FragmentAddMember;
import com.tordabex.sandbox.ui.fragments.FragmentAnnouncement;
import com.tordabex.sandbox.ui.fragments.FragmentAnnouncements;
import com.tordabex.sandbox.ui.fragments.FragmentBuildings;
import com.tordabex.sandbox.ui.fragments.FragmentChangePasswordStepOne;
import com.tordabex.sandbox.ui.fragments.FragmentChat;
import com.tordabex.sandbox.ui.fragments.FragmentChatList;
import com.tordabex.sandbox.ui.fragments.FragmentCreateChat;
import com.tordabex.sandbox.ui.fragments.FragmentEditCompany;
import com.tordabex.sandbox.ui.fragments.FragmentEditTimeInfo;
import com.tordabex.sandbox.ui.fragments.FragmentEditUserProfile;
import com.tordabex.sandbox.ui.fragments.FragmentForgotPassword;
import com.tordabex.sandbox.ui.fragments.FragmentGroupChatDetail;
import com.tordabex.sandbox.ui.fragments.FragmentHobbies;
import com.tordabex.sandbox.ui.fragments.FragmentIndustry;
import com.tordabex.sandbox.ui.fragments.FragmentInitialProfile;
import com.tordabex.sandbox.ui.fragments.FragmentInvoice;
import com.tordabex.sandbox.ui.fragments.FragmentMyCompanyControllerList;
import com.tordabex.sandbox.ui.fragments.FragmentMyQRCode;
import com.tordabex.sandbox.ui.fragments.FragmentPrintsManager;
import com.tordabex.sandbox.ui.fragments.FragmentSelectIndustries;
import com.tordabex.sandbox.ui.fragments.FragmentSettings;
import com.tordabex.sandbox.ui.fragments.FragmentShowMedia;
import com.tordabex.sandbox.ui.fragments.FragmentSwipableImagesPreview;
import com.tordabex.sandbox.ui.fragments.FragmentUpdate;
import com.tordabex.sandbox.ui.fragments.FragmentUserProfile;
import com.tordabex.sandbox.ui.fragments.MyDocumentsFragment;
import com.tordabex.sandbox.ui.fragments.PrintHistoryFragment;
import com.tordabex.sandbox.ui.fragments.SandboxImagesFragment;

import java.io.Serializable;

public class FragmentController
{
	/**
	 * Passes no argument object, so no arguments Bundle is set here. The declared return type is
	 * the support Fragment, which BaseFragment must extend for this return to compile.
	 */
	public static Fragment getFragment(int fragmentType)
	{
		return getFragment(fragmentType, null);
	}
	
	/**
	 * Valid ids are the FragmentType values 1 to 50; any other value, including 0 or a negative
	 * number, matches no branch and returns null, so callers must check for null before adding the
	 * fragment.
	 */
	public static BaseFragment getFragment(int fragmentType, Serializable serializable)
	{
		// Stays null unless a branch below matches, which is how an unknown id reaches the null
		// return.
		BaseFragment result = null;
		
		// An if/else chain is used because FragmentType values are computed at class
		// initialization and so cannot serve as switch case labels. Branch order does not follow
		// FragmentType and does not matter, since every id is distinct; a new type needs its own
		// branch here or it yields null.
		if(FragmentType.FORGOT_PASSWORD == fragmentType)
		{
			result = new FragmentForgotPassword();
		}
		else if(FragmentType.INITIAL_PROFILE == fragmentType)
		{
			result = new FragmentInitialProfile();
		}
		else if(FragmentType.SEARCH_CONTACTS == fragmentType)
		{
			result = new FragmentContactSearch();
		}
		else if(FragmentType.USER_PROFILE == fragmentType)
		{
			result = new FragmentUserProfile();
		}
		else if(FragmentType.ANNOUNCEMENT == fragmentType)
		{
			result = new FragmentAnnouncement();
		}
		else if(FragmentType.CREATE_POST == fragmentType)
		{
			result = new FragmentCreateFeed();
		}
		else if(FragmentType.FEED == fragmentType)
		{
			result = new FragmentFeedDetail();
		}
		else if(FragmentType.COMPANY_PROFILE == fragmentType)
		{
			result = new FragmentCompanyProfile();
		}
		else if(FragmentType.COMPANY_DIRECTORY == fragmentType)
		{
			result = new FragmentCompaniesDirectory();
		}
		else if(FragmentType.MEMBER == fragmentType)
		{
			result = new FragmentMember();
		}
		else if(FragmentType.INDUSTRY == fragmentType)
		{
			result = new FragmentIndustry();
		}
		else if(FragmentType.CHANGE_PASSWORD == fragmentType)
		{
			// CHANGE_PASSWORD maps to FragmentChangePasswordStepOne, so the constant and class
			// names differ; search by class name when tracing this screen.
			result = new FragmentChangePasswordStepOne();
		}
		else if(FragmentType.INVOICE == fragmentType)
		{
			result = new FragmentInvoice();
		}
		else if(FragmentType.EDIT_USER_PROFILE == fragmentType)
		{
			result = new FragmentEditUserProfile();
		}
		else if(FragmentType.EDIT_TIME_INFO == fragmentType)
		{
			result = new FragmentEditTimeInfo();
		}
		else if(FragmentType.HOBBIES == fragmentType)
		{
			result = new FragmentHobbies();
		}
		else if(FragmentType.SETTINGS == fragmentType)
		{
			result = new FragmentSettings();
		}
		else if (FragmentType.SHOWMEDIA == fragmentType)
		{
			result = new FragmentShowMedia();
		}
		else if (FragmentType.CONTACT_LIST == fragmentType)
		{
			result = new FragmentContactList();
		}
		else if (FragmentType.BUILDINGS == fragmentType)
		{
			result = new FragmentBuildings();
		}
		else if (FragmentType.CHAT == fragmentType)
		{
			result = new FragmentChat();
		}
		else if(FragmentType.CREATE_MY_COMPANY == fragmentType)
		{
			// CREATE_MY_COMPANY builds FragmentMyCompanyControllerList, another case where the
			// constant name does not match the class name.
			result = new FragmentMyCompanyControllerList();
		}
		else if(FragmentType.EDIT_COMPANY == fragmentType)
		{
			result = new FragmentEditCompany();
		}
		else if (FragmentType.SELECT_INDUSTRIES == fragmentType)
		{
			result = new FragmentSelectIndustries();
		}
		else if (FragmentType.ADD_MEMBERS == fragmentType)
		{
			result = new FragmentAddMember();
		}
		else if (FragmentType.SELECT_COMPANY == fragmentType)
		{
			result = new FragmentSelectCompany();
		}
		else if (FragmentType.ABOUT_SANDBOX == fragmentType)
		{
			// ABOUT_SANDBOX builds FragmentAbout.
			result = new FragmentAbout();
		}
		else if (FragmentType.MY_ORDERS_HISTORY == fragmentType)
		{
			// MY_ORDERS_HISTORY builds OrderHistoryFragment from the orders module, not a class
			// from the ui.fragments package.
			result = new OrderHistoryFragment();
		}
		else if (FragmentType.MY_QR_CODE == fragmentType)
		{
			result = new FragmentMyQRCode();
		}
		else if (FragmentType.ANNOUNCEMENTS == fragmentType)
		{
			result = new FragmentAnnouncements();
		}
		else if (FragmentType.PRINT_HISTORY == fragmentType)
		{
			result = new PrintHistoryFragment();
		}
		else if (FragmentType.MY_DOCUMENTS == fragmentType)
		{
			result = new MyDocumentsFragment();
		}
		else if (FragmentType.PRINT_MANAGER == fragmentType)
		{
			result = new FragmentPrintsManager();
		}
		else if (FragmentType.COMPANIES_INVITATIONS == fragmentType)
		{
			result = new CompanyInvitationsFragment();
		}
		else if (FragmentType.SANDBOX_IMAGES == fragmentType)
		{
			result = new SandboxImagesFragment();
		}
		else if (FragmentType.POST_REGISTRATION == fragmentType)
		{
			// PostRegistrationFragment is imported from the ui.activities package, yet it is
			// assigned to a BaseFragment, so it must extend BaseFragment.
			result = new PostRegistrationFragment();
		}
		else if (FragmentType.RECOMMENDED_MEMEBERS == fragmentType)
		{
			result = new FragmentRecommendedMembers();
		}
		else if (FragmentType.RECOMMENDER_COMPANIES == fragmentType)
		{
			// RECOMMENDER_COMPANIES builds FragmentIndustryCompaniesList from the companies
			// module.
			result = new FragmentIndustryCompaniesList();
		}
		else if (FragmentType.CREATE_CHAT == fragmentType)
		{
			result = new FragmentCreateChat();
		}
		else if (FragmentType.FEEDS_NOTIFICATION == fragmentType)
		{
			result = new FragmentFeedsNotifications();
		}
		else if (FragmentType.CHAT_GROUP_DETAIL == fragmentType)
		{
			result = new FragmentGroupChatDetail();
		}
		else if (FragmentType.MY_ROOM_ORDERS == fragmentType)
		{
			result = new FragmentMyRoomOrders();
		}
		else if (FragmentType.SWIPABLE_IMAGE_FRAGMENT == fragmentType)
		{
			result = new FragmentSwipableImagesPreview();
		}
		else if (FragmentType.MEMBERS_DIRECTORY == fragmentType)
		{
			result = new FragmentMembersDirectory();
		}
		else if (FragmentType.CHECK_UPDATE == fragmentType)
		{
			// CHECK_UPDATE builds FragmentUpdate.
			result = new FragmentUpdate();
		}
		else if (FragmentType.CHAT_LIST == fragmentType)
		{
			result = new FragmentChatList();
		}
		else if (FragmentType.WECHAT_REGISTRATION_STEP_ONE == fragmentType)
		{
			// The WeChat and standard registration steps are separate constants, so each step is
			// requested by its own id.
			result = new FragmentWechatRegistrationStepOne();
		}
		else if (FragmentType.WECHAT_REGISTRATION_STEP_TWO == fragmentType)
		{
			result = new FragmentWechatRegistrationStepTwo();
		}
		else if (FragmentType.STANDARD_REGISTRATION_STEP_ONE == fragmentType)
		{
			result = new FragmentStandardRegistrationStepOne();
		}
		else if (FragmentType.STANDARD_REGISTRATION_STEP_TWO == fragmentType)
		{
			result = new FragmentStandardRegistrationStepTwo();
		}

		// Arguments are attached only when a fragment exists and there is an object to pass; for
		// an unknown id or a null object, setArguments is never called.
		if(result != null && serializable != null)
		{
			Bundle bundle = new Bundle();
			// The target fragment must read the same "fragment_object" key. Android keeps the
			// arguments Bundle when it re-creates a fragment, so the object has to stay
			// Serializable.
			bundle.putSerializable("fragment_object", serializable);
			// setArguments runs on the new instance before anyone can attach it, which Android
			// requires.
			result.setArguments(bundle);
		}
		
		return result;
	}	
}
