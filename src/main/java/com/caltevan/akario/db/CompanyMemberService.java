/*
 * Stores company members as pairs of member id and bare JID in company_member_data and looks up a
 * member id by JID. Both operations run as TableOperators through the shared CompanyMemberDB while
 * holding its monitor. The batch insert runs in one writeOperator call and the lookup in one
 * readOperator call.
 */
package com.caltevan.akario.db;

import android.content.ContentValues;
import android.content.Context;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.db.models.CompanyMemberDB;
import com.caltevan.akario.model.JIDObject;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CompanyMemberService {

	private CompanyMemberDB mCompanyMemberDB;

	static final String getSavedCompanyMemberQuery = "SELECT * FROM company_member_data WHERE user_bare_jid=?";

	public CompanyMemberService(Context context) {
		mCompanyMemberDB = CompanyMemberDB.getInstance(context);
	}

	public boolean addCompanyMembers(Collection<JIDObject> companyMemers) {
		return insertCompanyMembers(companyMemers);

	}

	public Integer getCompanyMemberId(String companyJidString){
		return getSavedCompanyMemberId(companyJidString);
	}

	/**
	 * Every member is inserted with CONFLICT_REPLACE, so a row that conflicts with a stored one
	 * replaces it, and a fresh ContentValues is built per member. The whole batch runs in a single
	 * writeOperator call, whose result is returned.
	 */
	private boolean insertCompanyMembers(final Collection<JIDObject> companyMembers) {

		synchronized (mCompanyMemberDB) {
			TableOperator readOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {

					for (JIDObject companyMembber : companyMembers) {
						ContentValues contentValues = new ContentValues();
						// member_id is stored as text and converted back with
						// StringUtil.convertStringToInt on read.
						contentValues.put("member_id", StringUtil.convertIntToString(companyMembber.getSinceGrowthId()));
						contentValues.put("user_bare_jid", companyMembber.getBareJIDString());
						if ((Object) db instanceof android.database.sqlite.SQLiteDatabase){
							NBSSQLiteInstrumentation.insertWithOnConflict((android.database.sqlite.SQLiteDatabase) (Object) db,
									"company_member_data", null, contentValues,
									android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
						}else{

							db.insertWithOnConflict("company_member_data", null, contentValues,
									android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
						}
					}

				}
			};

			return mCompanyMemberDB.writeOperator(readOperator);

		}

	}

	/**
	 * The argument is matched against user_bare_jid, the column filled from each member's bare
	 * JID.
	 */
	private Integer getSavedCompanyMemberId(final String companyJidString) {
		synchronized (mCompanyMemberDB) {

			final Collection<Integer> mermberIds = new ArrayList<Integer>();

			TableOperator readOperator = new TableOperator() {
				@Override public void doWork(SQLiteDatabase db) {

					Cursor cursor = db.rawQuery(CompanyMemberService.getSavedCompanyMemberQuery, new String[] {companyJidString});
					if (cursor.moveToFirst()) {
						do {

							// A row whose member_id cannot be read or converted is logged and
							// skipped.
							try {

								String memberIdString = cursor.getString(cursor.getColumnIndex("member_id"));
								Integer memberId = StringUtil.convertStringToInt(memberIdString);

								mermberIds.add(memberId);

							} catch (Exception exp) {
								XMPPServiceController.printStackTrace(exp);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			};
			mCompanyMemberDB.readOperator(readOperator);

			// Returns the first collected id in cursor order, or null when no row matched or every
			// row failed.
			Integer ret = null;
			if (mermberIds.size() > 0) {
				ret = mermberIds.iterator().next();
			}

			return ret;

		}

	}

}
