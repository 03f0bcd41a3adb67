/*
 * One trading account's full record: login and group, three passwords, personal and contact
 * details, enable and read-only flags, leverage, balance, previous balance and credit,
 * registration, last-login and last-change times, and the last IP. The service tests fill login,
 * group, name, passwords, enable and leverage to create accounts, and read name, group, balance,
 * enable and read-only back from queries. Accessors are final and store values as given, Date
 * fields included by reference.
 */
package cn.melvoza.soa.api.mt4.jni.bean;

import java.util.Date;

/**
 * @ClassName: UserRecord
 * Validator reads these fields by name, so the names must stay as the service passes them.
 */
public class UserRecord extends MT4BeanBase {

    private static final long serialVersionUID = -2894306164217360912L;

    private int login;// 账号ID
    /**
     * The tests use "real-std"; queryMarginLevel and queryTradesPosition take the group alongside
     * the login.
     */
    private String group;// 账号所属分组
    /**
     * The tests refuse an all-digit master password such as "12345678" with MT4999 when
     * pre-creating an account.
     */
    private String password;// 主密码
    /**
     * In the tests checkAccountPassword accepts the current investor password as well as the
     * master one, and a replaced investor password is refused with MT4003.
     */
    private String passwordInvestor;// 只读密码
    private String passwordPhone;// 电话密码
    /**
     * Must not be blank: the tests refuse a single-space name with MT4999.
     */
    private String name;// 姓名
    private String country;// 国家
    /**
     * The tests refuse a 17-character city with MT4999 while leaving it unset passes.
     */
    private String city;// 城市
    private String state;// 省份
    private String zipCode;// 邮编
    private String address;// 地址
    private String phone;// 电话
    private String email;// 邮箱
    private String comment;// 备注
    private String id;// 证件号码
    private String status;// 状态
    private String publicKey;// 公钥
    private String unused;// 保留
    private String apiData;// 接口数据
    /**
     * Set to 1 when creating accounts; after closeAccount the queried record shows 0.
     */
    private int enable;// 是否启用，1启用
    private int enableChangePassword;// 是否允许修改密码
    /**
     * The balance test expects 0 here after a deposit and a withdrawal.
     */
    private int enableReadOnly;// 是否只读，1只读
    /**
     * The tests create accounts with 100.
     */
    private int leverage;// 杠杆
    /**
     * Changed through updateAccountBalance: 300 in then 120.5 out leaves 179.5, a withdrawal of
     * 1000 from that is refused with MT4134, and new demo accounts read 5000.
     */
    private double balance;// 余额
    private double prevBalance;// 上日余额
    private double credit;// 信用额
    private Date regDate;// 注册时间
    private Date lastDate;// 最后登录时间
    private Date timeStamp;// 最后修改时间
    /**
     * Held as an int; this class does no conversion to or from dotted form.
     */
    private int lastIp;// 最后登录IP

    public final int getLogin() {
        return login;
    }

    public final void setLogin(int login) {
        this.login = login;
    }

    public final String getGroup() {
        return group;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getPasswordInvestor() {
        return passwordInvestor;
    }

    public final void setPasswordInvestor(String passwordInvestor) {
        this.passwordInvestor = passwordInvestor;
    }

    public final String getPasswordPhone() {
        return passwordPhone;
    }

    public final void setPasswordPhone(String passwordPhone) {
        this.passwordPhone = passwordPhone;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getZipCode() {
        return zipCode;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getPublicKey() {
        return publicKey;
    }

    public final void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public final String getUnused() {
        return unused;
    }

    public final void setUnused(String unused) {
        this.unused = unused;
    }

    public final String getApiData() {
        return apiData;
    }

    public final void setApiData(String apiData) {
        this.apiData = apiData;
    }

    public final int getEnable() {
        return enable;
    }

    public final void setEnable(int enable) {
        this.enable = enable;
    }

    public final int getEnableChangePassword() {
        return enableChangePassword;
    }

    public final void setEnableChangePassword(int enableChangePassword) {
        this.enableChangePassword = enableChangePassword;
    }

    public final int getEnableReadOnly() {
        return enableReadOnly;
    }

    public final void setEnableReadOnly(int enableReadOnly) {
        this.enableReadOnly = enableReadOnly;
    }

    public final int getLeverage() {
        return leverage;
    }

    public final void setLeverage(int leverage) {
        this.leverage = leverage;
    }

    public final double getBalance() {
        return balance;
    }

    public final void setBalance(double balance) {
        this.balance = balance;
    }

    public final double getPrevBalance() {
        return prevBalance;
    }

    public final void setPrevBalance(double prevBalance) {
        this.prevBalance = prevBalance;
    }

    public final double getCredit() {
        return credit;
    }

    public final void setCredit(double credit) {
        this.credit = credit;
    }

    public final Date getRegDate() {
        return regDate;
    }

    public final void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public final Date getLastDate() {
        return lastDate;
    }

    public final void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public final Date getTimeStamp() {
        return timeStamp;
    }

    public final void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public final int getLastIp() {
        return lastIp;
    }

    public final void setLastIp(int lastIp) {
        this.lastIp = lastIp;
    }
}
