/*
 * Holds the connection settings of one server instance: name, domain and port, file, plugin,
 * nursing-station XML and REST URLs, BOSH transport options, image and VoIP endpoints, and a
 * hashed-login flag. Each constructor takes a different subset of fields, and fields it skips keep
 * the defaults declared below, such as BOSH port 7070 and VoIP port 8883. URL getters build
 * absolute addresses from the stored values, choosing http or https from isBoshSecure and
 * resolving relative paths against instanceDomain. A process-wide model is kept in a static field
 * that stays null until setInstance is called. The replace methods rewrite placeholder text in the
 * stored host and URL fields in place.
 */
package com.caltevan.akario.model;

import com.caltevan.utils.StringUtil;

public class InstanceModel {

  /**
   * Shared model read by getInstance; only setInstance assigns it, so readers must handle null.
   */
  private static InstanceModel instance;

  private String instanceName = "";
  private String instanceDomain = "";
  private int instancePort = 0;
  private String fileServerUrl = "";
  private String fileDownloadUrl = "";
  private String hospitalXmlUrl = "";
  private String pluginsUrl = "";
  private String restApiURL = "";

  private boolean isBosh = false;
  /**
   * Besides marking BOSH as secure, this flag chooses https over http in every URL that
   * getHttpHeader prefixes, including file, plugin and image addresses, even when isBosh is false.
   */
  private boolean isBoshSecure = false;
  private String boshHost = "";
  private String boshFilePath = "";
  /**
   * Kept as the port by the constructors that take no BOSH port argument.
   */
  private int boshPort = 7070;
  private String imageDomain = "";
  private String openEmailUrl = "";

  private String voipAddress = "";
  private int voipPort = 8883;
  private String crm = "";
  private String mobileWeb = "";

  private boolean isHashedLogin = false;

  public InstanceModel() {
  }

  /**
   * Assigns every field directly, including boshFilePath from boshPath, with no defaulting, so any
   * null passed in is stored as null.
   */
  public InstanceModel(String instanceName, String instanceDomain, int instancePort, String fileServerUrl, String fileDownloadUrl, String hospitalXMLurl, String pluginsServer, String restApiURL, boolean isBosh, boolean isBoshSecure, String boshHost, String boshPath, int boshPort, String imageDomain, String openEmailUrl,
                       String voipAddress, int voipPort, String crm, String mobileWeb, boolean isHashedLogin) {
    this.instanceName = instanceName;
    this.instanceDomain = instanceDomain;
    this.instancePort = instancePort;
    this.fileServerUrl = fileServerUrl;
    this.fileDownloadUrl = fileDownloadUrl;
    this.hospitalXmlUrl = hospitalXMLurl;
    this.pluginsUrl = pluginsServer;
    this.restApiURL = restApiURL;
    this.isBosh = isBosh;
    this.isBoshSecure = isBoshSecure;
    this.boshHost = boshHost;
    this.boshFilePath = boshPath;
    this.boshPort = boshPort;
    this.imageDomain = imageDomain;
    this.openEmailUrl = openEmailUrl;
    this.voipAddress = voipAddress;
    this.voipPort = voipPort;
    this.crm = crm;
    this.mobileWeb = mobileWeb;
    this.isHashedLogin = isHashedLogin;
  }

  /**
   * Sets both BOSH flags from arguments but takes no BOSH host, path or port, so getBoshHost falls
   * back to instanceDomain and the port stays 7070. hospitalXmlUrl stays empty, so
   * hasNursingStation returns false.
   */
  public InstanceModel(String instanceName, String instanceDomain, int instancePort, String fileServerUrl, String fileDownloadUrl, String pluginsServer, String restApiURL, boolean isHashedLogin, String imageDomain, String openEmailUrl, String voipAddress, int voipPort,
                       String mobileWeb, String crm, boolean isBosh, boolean isBoshSecure) {
    setBoshSecure(isBoshSecure);
    setBosh(isBosh);
    setInstanceName(instanceName);
    setInstanceDomain(instanceDomain);
    setInstancePort(instancePort);
    setFileServerUrl(fileServerUrl);
    setFileDownloadUrl(fileDownloadUrl);
    setPluginsUrl(pluginsServer);
    this.restApiURL = restApiURL;
    setHashedLogin(isHashedLogin);
    setInstanceDomain(instanceDomain);
    setImageDomin(imageDomain);
    setOpenEmailUrl(openEmailUrl);
    setVoipAddress(voipAddress);
    setVoipPort(voipPort);
    this.crm = crm;
    this.mobileWeb = mobileWeb;
  }

  /**
   * BOSH stays off, and the REST, image, email, VoIP, CRM and mobile-web fields keep their
   * defaults. URLs resolve over plain http because isBoshSecure stays false.
   */
  public InstanceModel(String instanceName, String instanceDomain, int instancePort, String fileServerUrl, String fileDownloadUrl, String pluginsServer, boolean isHashedLogin) {
    setInstanceName(instanceName);
    setInstanceDomain(instanceDomain);
    setInstancePort(instancePort);
    setFileServerUrl(fileServerUrl);
    setFileDownloadUrl(fileDownloadUrl);
    setPluginsUrl(pluginsServer);
    setHashedLogin(isHashedLogin);
  }

  /**
   * Forces isBosh to true and sets every field its arguments name; hospitalXmlUrl, crm and
   * mobileWeb stay empty.
   */
  public InstanceModel(String instanceName, boolean isBoshSecure, String boshHost, String boshFilePath, int boshPort, String instanceDomain, int instancePort, String fileServerUrl, String fileDownloadUrl, String pluginsServer, String restApiURL, boolean isHashedLogin, String imageDomain,
                       String openEmailUrl, String voipAddress, int voipPort) {
    setBosh(true);
    setInstanceName(instanceName);
    setBoshSecure(isBoshSecure);
    setBoshHost(boshHost);
    setBoshFilePath(boshFilePath);
    setBoshPort(boshPort);

    setInstanceDomain(instanceDomain);
    setInstancePort(instancePort);
    setFileServerUrl(fileServerUrl);
    setFileDownloadUrl(fileDownloadUrl);
    setPluginsUrl(pluginsServer);
    this.restApiURL = restApiURL;
    setHashedLogin(isHashedLogin);
    setInstanceDomain(instanceDomain);
    setImageDomin(imageDomain);
    setOpenEmailUrl(openEmailUrl);
    setVoipAddress(voipAddress);
    setVoipPort(voipPort);
  }

  /**
   * Also forces isBosh to true; unlike the constructor above, it sets hospitalXmlUrl but leaves
   * restApiURL and the VoIP fields at their defaults.
   */
  public InstanceModel(String instanceName, boolean isBoshSecure, String boshHost, String boshFilePath, int boshPort, String instanceDomain, int instancePort, String fileServerUrl, String fileDownloadUrl, String pluginsServer, boolean isHashedLogin, String hospitalXMLurl,
                       String imageDomain, String openEmailUrl) {
    setBosh(true);
    setInstanceName(instanceName);
    setBoshSecure(isBoshSecure);
    setBoshHost(boshHost);
    setBoshFilePath(boshFilePath);
    setBoshPort(boshPort);

    setInstanceDomain(instanceDomain);
    setInstancePort(instancePort);
    setFileServerUrl(fileServerUrl);
    setFileDownloadUrl(fileDownloadUrl);
    setHospitalXmlUrl(hospitalXMLurl);
    setPluginsUrl(pluginsServer);
    setHashedLogin(isHashedLogin);
    setImageDomin(imageDomain);
    setOpenEmailUrl(openEmailUrl);
  }

  /**
   * Forces isBosh to false while still storing isBoshSecure, which then only decides http versus
   * https in the URL getters.
   */
  public InstanceModel(boolean isBoshSecure, String instanceName, String instanceDomain, int instancePort, String fileServerUrl, String fileDownloadUrl, String pluginsServer, String restApiURL, boolean isHashedLogin, String imageDomain, String openEmailUrl, String voipAddress,
                       int voipPort) {
    setBosh(false);
    this.isBoshSecure = isBoshSecure;
    setInstanceName(instanceName);
    setInstanceDomain(instanceDomain);
    setInstancePort(instancePort);
    setFileServerUrl(fileServerUrl);
    setFileDownloadUrl(fileDownloadUrl);
    setPluginsUrl(pluginsServer);
    this.restApiURL = restApiURL;
    setHashedLogin(isHashedLogin);
    setInstanceDomain(instanceDomain);
    setImageDomin(imageDomain);
    setOpenEmailUrl(openEmailUrl);
    setVoipAddress(voipAddress);
    setVoipPort(voipPort);
  }

  public static InstanceModel getInstance() {
    // Null until setInstance has run.
    return instance;
  }

  public static void setInstance(InstanceModel instance) {
    InstanceModel.instance = instance;
  }

  public void setImageDomin(String imageDomin) {
    this.imageDomain = imageDomin;
  }

  public String getImageDomain() {
    return getHttpHeader() + imageDomain;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public String getVoipAddress() {
    return voipAddress;
  }

  public void setVoipAddress(String voipAddress) {
    this.voipAddress = voipAddress;
  }

  public int getVoipPort() {
    return voipPort;
  }

  public void setVoipPort(int voipPort) {
    this.voipPort = voipPort;
  }

  public void setInstanceName(String instanceName) {
    this.instanceName = instanceName;
  }

  public String getInstanceDomain() {
    return instanceDomain;
  }

  public void setInstanceDomain(String instanceDomain) {
    this.instanceDomain = instanceDomain;
  }

  public int getInstancePort() {
    return instancePort;
  }

  public void setInstancePort(int instancePort) {
    this.instancePort = instancePort;
  }

  // Relative URLs are resolved against the instance domain
  public String getFileServerUrl() {
    return fileServerUrl != null && !fileServerUrl.startsWith("http") ? getHttpHeader() + this.instanceDomain + this.fileServerUrl : fileServerUrl;
  }

  public void setFileServerUrl(String fileServerUrl) {
    this.fileServerUrl = fileServerUrl;
  }

  public String getFileDownloadUrl() {
    // Resolved the same way as getFileServerUrl: a relative path gets the scheme plus
    // instanceDomain, while an absolute or null value passes through.
    return fileDownloadUrl != null && !fileDownloadUrl.startsWith("http") ? getHttpHeader() + this.instanceDomain + this.fileDownloadUrl : fileDownloadUrl;
  }

  public void setFileDownloadUrl(String fileDownloadUrl) {
    this.fileDownloadUrl = fileDownloadUrl;
  }

  /**
   * Copies values through this class's getters, so file and plugin URLs arrive already resolved to
   * absolute form and are stored that way. An empty BOSH host arrives as the source's
   * instanceDomain. REST, image, email, VoIP, CRM and mobile-web fields are not copied.
   */
  public void loadFromInstanceModel(InstanceModel instanceModel) {
    this.setInstanceName(instanceModel.getInstanceName());
    this.setInstanceDomain(instanceModel.getInstanceDomain());
    this.setInstancePort(instanceModel.getInstancePort());
    this.setFileServerUrl(instanceModel.getFileServerUrl());
    this.setFileDownloadUrl(instanceModel.getFileDownloadUrl());
    this.setHospitalXmlUrl(instanceModel.getHospitalXmlUrl());
    this.setPluginsUrl(instanceModel.getPluginsUrl());

    this.setBosh(instanceModel.isBosh());
    this.setBoshSecure(instanceModel.isBoshSecure());
    this.setBoshHost(instanceModel.getBoshHost());
    this.setBoshFilePath(instanceModel.getBoshFilePath());
    this.setBoshPort(instanceModel.getBoshPort());

    this.setHashedLogin(instanceModel.isHashedLogin());
  }

  public String getHospitalXmlUrl() {
    // Turns null into an empty string, which lets hasNursingStation check the length without a
    // null test.
    return hospitalXmlUrl == null ? "" : hospitalXmlUrl;
  }

  public void setHospitalXmlUrl(String hospitalXmlUrl) {
    this.hospitalXmlUrl = hospitalXmlUrl;
  }

  public String getPluginsUrl() {
    // Resolved like the file URLs, against the current instanceDomain and scheme at call time.
    return pluginsUrl != null && !pluginsUrl.startsWith("http") ? getHttpHeader() + this.instanceDomain + this.pluginsUrl : pluginsUrl;
  }

  public String getHeadDomain() {
    return getHttpHeader() + this.instanceDomain;
  }

  public String getRESTApiUrl() {
    return restApiURL;
  }

  public void setPluginsUrl(String pluginsUrl) {
    this.pluginsUrl = pluginsUrl;
  }

  public boolean hasNursingStation() {
    // True exactly when a non-empty hospital XML URL is stored.
    return getHospitalXmlUrl().length() > 0;
  }

  @Override
  public String toString() {
    // Returns the name alone, so models that share a name render identically wherever the model is
    // shown as text.
    return instanceName;
  }

  public boolean isBosh() {
    return isBosh;
  }

  public void setBosh(boolean isBosh) {
    this.isBosh = isBosh;
  }

  public boolean isBoshSecure() {
    return isBoshSecure;
  }

  public void setBoshSecure(boolean isBoshSecure) {
    this.isBoshSecure = isBoshSecure;
  }

  public String getBoshHost() {
    // A null or empty host falls back to instanceDomain.
    return boshHost == null || boshHost.isEmpty() ? this.instanceDomain : boshHost;
  }

  public void setBoshHost(String boshHost) {
    this.boshHost = boshHost;
  }

  public String getBoshFilePath() {
    return boshFilePath;
  }

  public void setBoshFilePath(String boshFilePath) {
    this.boshFilePath = boshFilePath;
  }

  public int getBoshPort() {
    return boshPort;
  }

  public void setBoshPort(int boshPort) {
    this.boshPort = boshPort;
  }

  public boolean isHashedLogin() {
    return isHashedLogin;
  }

  public void setHashedLogin(boolean isHashedLogin) {
    this.isHashedLogin = isHashedLogin;
  }

  // Replaces the "subdomain" placeholder in all host and URL fields
  public void replaceSubdomain(String newSubdomain) {
    // Each field is checked with StringUtil.notNull before String.replace, which rewrites every
    // occurrence; for example, subdomain.example.org with east becomes east.example.org. Only
    // these six fields change, so imageDomain, restApiURL, openEmailUrl and the VoIP, CRM and
    // mobile-web values keep any placeholder they hold.
    if (StringUtil.notNull(instanceDomain)) {
      instanceDomain = instanceDomain.replace("subdomain", newSubdomain);
    }
    if (StringUtil.notNull(fileServerUrl)) {
      fileServerUrl = fileServerUrl.replace("subdomain", newSubdomain);
    }
    if (StringUtil.notNull(fileDownloadUrl)) {
      fileDownloadUrl = fileDownloadUrl.replace("subdomain", newSubdomain);
    }
    if (StringUtil.notNull(hospitalXmlUrl)) {
      hospitalXmlUrl = hospitalXmlUrl.replace("subdomain", newSubdomain);
    }
    if (StringUtil.notNull(pluginsUrl)) {
      pluginsUrl = pluginsUrl.replace("subdomain", newSubdomain);
    }
    if (StringUtil.notNull(boshHost)) {
      boshHost = boshHost.replace("subdomain", newSubdomain);
    }
  }

  // Replaces the "backline" placeholder in all host and URL fields
  public void replaceDomain(String newDomain) {
    // Works on the same six fields as replaceSubdomain. For example, api.backline.io with example
    // becomes api.example.io.
    if (StringUtil.notNull(instanceDomain)) {
      instanceDomain = instanceDomain.replace("backline", newDomain);
    }
    if (StringUtil.notNull(fileServerUrl)) {
      fileServerUrl = fileServerUrl.replace("backline", newDomain);
    }
    if (StringUtil.notNull(fileDownloadUrl)) {
      fileDownloadUrl = fileDownloadUrl.replace("backline", newDomain);
    }
    if (StringUtil.notNull(hospitalXmlUrl)) {
      hospitalXmlUrl = hospitalXmlUrl.replace("backline", newDomain);
    }
    if (StringUtil.notNull(pluginsUrl)) {
      pluginsUrl = pluginsUrl.replace("backline", newDomain);
    }
    if (StringUtil.notNull(boshHost)) {
      boshHost = boshHost.replace("backline", newDomain);
    }
  }

  private String getHttpHeader() {
    // Every URL getter uses this prefix, so toggling isBoshSecure changes all derived addresses at
    // once.
    String httpHeader = isBoshSecure ? "https" : "http";
    return httpHeader + "://";
  }

  public void setOpenEmailUrl(String openEmailUrl) {
    this.openEmailUrl = openEmailUrl;
  }

  public String getOpenEmailUrl() {
    return openEmailUrl;
  }

  public String getMobileWeb() {
    return mobileWeb;
  }

  public void setMobileWeb(String mobileWeb) {
    this.mobileWeb = mobileWeb;
  }

  public String getCrm() {
    return crm;
  }

  public void setCrm(String crm) {
    this.crm = crm;
  }
}
