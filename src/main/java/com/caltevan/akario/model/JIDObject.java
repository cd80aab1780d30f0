/*
 * Holds a jaxmpp JID together with display data: a name, a title, a base64-encoded avatar, a
 * selection flag, item actions and a growth id. The JID accessors handle a missing JID by
 * returning empty strings, or null for the bare JID. The display helpers build names and avatar
 * URLs from the username part. Avatar URLs are built from the image domain of the session's
 * InstanceModel, while the picture itself is kept inline as base64 text. equals compares bare JIDs
 * through CurrentSessionController, whereas equalsJIDObject compares the JID, name, title and
 * avatar field by field.
 */
package com.caltevan.akario.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.caltevan.akario.model.contentdata.TargetType;
import com.caltevan.akario.xmpp.custompackets.ItemActions;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.CurrentSessionController;
import com.caltevan.utils.BitmapUtils;
import com.caltevan.utils.StringUtil;

import java.io.Serializable;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;

public class JIDObject implements Serializable {

  private static final long serialVersionUID = -1786225119326780158L;

  private JID jid = null;
  private Integer restUserId;
  /**
   * Null until set; getDisplayName then falls back to the JID's local part.
   */
  private String name = null;

  private String title;
  private boolean mSelected = false;

  private String photoHash = "";
  private String base64Avatar = null;
  /**
   * Added to avatar URLs as a time query only when positive; zero or a negative value adds
   * nothing.
   */
  private long getAvatarTimeStamp = 0;

  private ItemActions itemActions;
  private Integer sinceGrowthId;

  public JIDObject() {
  }

  public JIDObject(JID jid, ItemActions itemActions) {
    setJID(jid);
    setItemActions(itemActions);
  }

  public JIDObject(JID jid, String name) {
    setJID(jid);
    this.name = name;
  }

  public JIDObject(JID jid, String name, Integer sinceGrowthId) {
    this(jid, name);
    setSinceGrowthId(sinceGrowthId);
  }

  public JIDObject(JID jid, String name, String rosterModelPictureStr) {
    this(jid, name);
    setBase64Avatar(rosterModelPictureStr);
  }

  /**
   * Parses the JID string only when StringUtil.notNull accepts it and otherwise leaves the JID
   * null. The avatar is stored only under the same check, so base64Avatar stays null instead of
   * taking an empty string.
   */
  public JIDObject(String jid, String name, String rosterModelPictureStr) {
    this((JID) null, name);
    if (StringUtil.notNull(jid)) {
      setJID(JID.jidInstance(jid));
    }
    if (StringUtil.notNull(rosterModelPictureStr))
      base64Avatar = rosterModelPictureStr;
  }

  // Null-safe comparison of jid, name, title and avatar
  public boolean equalsJIDObject(JIDObject jidObject) {
    boolean result = false;

    if (jidObject != null) {
      String jid = jidObject.getJIDString();
      String jidLocal = this.getJIDString();

      // Each pair matches only when both are null or both are equal. Because getJIDString turns a
      // missing JID into an empty string, two objects without JIDs match here. Photo hash, REST
      // id, selection and timestamps are not compared.
      if ((jid != null || jidLocal == null) && (jid == null || jid.equals(jidLocal))) {
        String name = jidObject.getName();
        if ((name != null || this.name == null) && (name == null || name.equals(this.name))) {
          String title = jidObject.getTitle();
          if ((title != null || this.title == null) && (title == null || title.equals(this.title))) {
            String base64Avatar = jidObject.getBase64Avatar();
            if ((base64Avatar != null || this.base64Avatar == null) && (base64Avatar == null || base64Avatar.equals(this.base64Avatar))) {
              result = true;
            }
          }
        }
      }
    }

    return result;
  }

  public JID getJID() {
    return this.jid;
  }

  public String getJIDString() {
    JID jid = getJID();
    return jid == null ? "" : jid.toString();
  }

  public BareJID getBareJID() {
    JID jid = getJID();
    return jid == null ? null : jid.getBareJid();
  }

  public String getBareJIDString() {
    BareJID bareJID = getBareJID();
    return bareJID == null ? "" : bareJID.toString();
  }

  public String getLocalPart() {
    BareJID bareJID = getBareJID();
    return bareJID == null ? "" : bareJID.getLocalpart();
  }

  public String getUsername() {
    JID jid = getJID();
    return jid == null ? "" : jid.getLocalpart();
  }

  public void setRestUserId(Integer restUserId) {
    this.restUserId = restUserId;
  }

  public Integer getRestUserId() {
    return restUserId;
  }

  public String getDomain() {
    JID jid = getJID();
    return jid == null ? "" : jid.getDomain();
  }

  public String getResource() {
    JID jid = getJID();
    return jid == null ? "" : jid.getResource();
  }

  public void setJID(BareJID bareJID) {
    // A value that StringUtil.isNull reports clears the JID instead of building one.
    if (StringUtil.isNull(bareJID)) {
      setJID((JID) null);
    } else {
      setJID(JID.jidInstance(bareJID));
    }
  }

  public void setJID(String jid) {
    if (StringUtil.isNull(jid)) {
      setJID((JID) null);
    } else {
      setJID(JID.jidInstance(jid));
    }
  }

  public void setRecieverJID(String jidString) {
    setJID(JID.jidInstance(jidString));
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Bitmap getRosterModelPicture() {
    return StringUtil.isNull(base64Avatar) ? null : BitmapUtils.base64ToBitmap(base64Avatar);
  }

  // Scales pictures larger than 150px down, keeping the aspect ratio, then stores them squared as base64
  public boolean setRosterModelPicture(Bitmap rosterModelPicture) {
    // A missing or zero-sized bitmap returns false and leaves the stored avatar untouched.
    if (rosterModelPicture == null || rosterModelPicture.getHeight() == 0 || rosterModelPicture.getWidth() == 0) {
      return false;
    } else {
      float maxPixel = 150;
      float dstHeight = maxPixel;
      float dstWidth = maxPixel;
      float srcHeigh = rosterModelPicture.getHeight();
      float srcWidth = rosterModelPicture.getWidth();

      // Only images over 150 px on some side are shrunk: the longer side becomes 150 and the
      // shorter side keeps the ratio, so 600 wide by 300 high gives 150 by 75. A square source
      // becomes 150 by 150, and smaller images are squared as they are.
      if (srcHeigh > maxPixel || srcWidth > maxPixel) {

        if (srcHeigh > srcWidth) {
          dstWidth *= srcWidth/srcHeigh;
        } else if (srcHeigh < srcWidth) {
          dstHeight *= srcHeigh/srcWidth;
        }

        // The casts truncate fractional sizes, so 400 wide by 300 high gives 150 by 112.
        Bitmap rosterModelPictureTemp = ThumbnailUtils.extractThumbnail(rosterModelPicture, (int) dstWidth, (int) dstHeight);
        rosterModelPicture = rosterModelPictureTemp;
      }

      Bitmap squareBitmap = BitmapUtils.getSquaredBitmap(rosterModelPicture);
      base64Avatar = BitmapUtils.bitmapToBase64(squareBitmap);
    }

    return true;
  }

  public void setRosterModelPictureFromByteArray(byte[] pictureData) {
    if (pictureData == null) {
      this.base64Avatar = null;
    } else {
      // Turns the bytes into text with the platform default charset; getRosterModelPicture then
      // decodes that text as base64.
      this.base64Avatar = new String(pictureData);
    }
  }

  public String getBase64Avatar() {
    return base64Avatar;
  }

  public void setBase64Avatar(String base64String) {
    this.base64Avatar = base64String;
  }

  public String getDisplayName() {
    // A name that StringUtil.notNull rejects falls back to the JID local part, which is empty when
    // no JID is set.
    return StringUtil.notNull(name) ? name : getUsername();
  }

  public void setDisplayName(String displayName) {
    setName(displayName);
  }

  public String getPhotoHash() {
    return photoHash;
  }

  public void setPhotoHash(String photoHash) {
    this.photoHash = photoHash;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    if (StringUtil.isNull(title)) {
      this.title = "";
    } else {
      this.title = title;
    }
  }

  public String getNameForChats(Context context) {
    String finalName = getDisplayName();
    String username = getUsername();

    // The usernames security and admin, in any letter case, are replaced by names taken from the
    // context; every other name is the display name passed through StringUtil.getUserName.
    if ("security".equalsIgnoreCase(username)) {
      finalName = StringUtil.getSecurityName(context);
    } else if ("admin".equalsIgnoreCase(username)) {
      finalName = StringUtil.getAdminName(context);
    } else {
      finalName = StringUtil.getUserName(finalName);
    }

    return finalName;
  }

  public void setItemActions(ItemActions itemActions) {
    this.itemActions = itemActions;
  }

  public ItemActions getItemActions() {
    return itemActions;
  }

  public boolean isSelected() {
    return mSelected;
  }

  public void setSelected(boolean selected) {
    this.mSelected = selected;
  }

  public void switchSelected() {
    this.mSelected = !this.mSelected;
  }

  public void setOwnerJid(JID jid) {
    setJID(jid);
  }

  @Override
  public boolean equals(Object equalsJidObject) {
    boolean isEquals;
    if (!(equalsJidObject instanceof JIDObject)){
      isEquals = super.equals(equalsJidObject);
    } else {
      // Only the bare JIDs are passed, so resources play no part in the comparison; an argument
      // that is not a JIDObject falls back to Object.equals.
      isEquals = CurrentSessionController.isOnePeople(getBareJID(), ((JIDObject) equalsJidObject).getBareJID());
    }
    return isEquals;
  }

  public void setJID(JID jid) {
    this.jid = jid;
  }

  public String getSmallAvatarUrl() {
    return getAvatarPath("small");
  }

  public String getMediumAvatarUrl() {
    return getAvatarPath("medium");
  }

  public String getLargeAvatarUrl() {
    return getAvatarPath("large");
  }

  protected String getAvatarPath(String different) {
    InstanceModel instanceModel = CurrentSession.getInstanceModel();
    if(instanceModel == null) return "";
    return instanceModel.getImageDomain() + "/" + getAvatarUrl() + "avatar_" + different + ".jpg" + getGetAvatarString();
  }

  protected String getAvatarUrl() {
    return TargetType.Person.toString() + "/" + getUsername() + "/";
  }

  public void setGetAvatarTimeStamp(long timeStamp) {
    getAvatarTimeStamp = timeStamp;
  }

  public long getGetAvatarTimeStamp() {
    return getAvatarTimeStamp;
  }

  private String getGetAvatarString() {
    return getAvatarTimeStamp <= 0 ? "" : "?time=" + getGetAvatarTimeStamp();
  }

  public Integer getSinceGrowthId() {
    return sinceGrowthId;
  }

  public void setSinceGrowthId(Integer sinceGrowthId) {
    this.sinceGrowthId = sinceGrowthId;
  }
}
