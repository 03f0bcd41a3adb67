/*
 * Runs account operations on MT4 trading servers: opening, password change, closing, deposits and
 * withdrawals, and queries of account, margin, open positions and closed-trade history. Writes use
 * manager connections borrowed from one of two pools, real (R) or M-type (M), and returned in
 * finally blocks. User, margin and open-trade lookups go through one shared pumping connection;
 * each access reconnects it if needed, and callers lock it while using it. Each write runs its
 * pre-check method first, then the server call, then records the outcome in an operation log
 * table. init must run before use and destroy stops the keep-alive thread and closes the pools; in
 * mock mode init builds nothing and the operations skip the server, only logging or returning
 * canned data.
 */
package cn.melvoza.soa.api.mt4.service.impl;

import cn.melvoza.soa.api.database.DatabaseService;
import cn.melvoza.soa.api.mt4.jni.MT4Manager;
import cn.melvoza.soa.api.mt4.jni.MT4ManagerImpl;
import cn.melvoza.soa.api.mt4.jni.MT4ManagerWatcher;
import cn.melvoza.soa.api.mt4.jni.bean.MarginLevel;
import cn.melvoza.soa.api.mt4.jni.bean.TradeRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserTradeInfo;
import cn.melvoza.soa.api.mt4.jni.type.PumpingFlag;
import cn.melvoza.soa.api.mt4.jni.type.TradeCmdType;
import cn.melvoza.soa.api.mt4.jni.type.WorkMode;
import cn.melvoza.soa.api.mt4.jni.validator.Validator;
import cn.melvoza.soa.api.mt4.service.MT4ManagerService;
import cn.melvoza.soa.api.mt4.service.pool.MT4ManagerPoolFactory;
import cn.melvoza.soa.api.mt4.service.type.AccountType;
import cn.melvoza.soa.api.mt4.service.type.CashIOType;
import cn.melvoza.soa.api.mt4.service.type.MT4ManagerServiceError;
import cn.melvoza.soa.api.mt4.service.type.PasswordType;
import cn.melvoza.util.BaseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能：   MT4Manager服务端开户实户，分Mock与实户连接 <br>
 */
public class MT4ManagerServiceImpl implements MT4ManagerService {

  /**
   * SimpleDateFormat is not thread-safe, so each thread gets its own "yyyyMMdd" formatter. It is
   * used only to print the dates in the history-query log line.
   */
  private static final ThreadLocal<SimpleDateFormat> SDF = new ThreadLocal<SimpleDateFormat>() {
    @Override
    protected SimpleDateFormat initialValue() {
      return new SimpleDateFormat("yyyyMMdd");
    }
  };

  private Logger LOGGER = LoggerFactory.getLogger(MT4ManagerServiceImpl.class);


  /**
   * Mock模式
   */
  private boolean mock = false;

  /**
   * 是否保存操作日志
   */
  private boolean saveOperationLog = false;

  /**
   * 模拟账户登录名
   */
  private int simLogin;
  /**
   * 模拟连接池最大空闲数
   */
  private int simMaxIdle;
  /**
   * 模拟连接池总数
   */
  private int simMaxTotal;
  /**
   * 模拟连接池最小空闲数
   */
  private int simMinIdle;
  /**
   * 模拟账户密码
   */
  private String simPwd;
  /**
   * 模拟连接的地址
   */
  private String simHost;
  /**
   * 模拟创建账户默认入金
   */
  private double simDefaultBalance;

  /**
   * 实户账户登录名（用于Pumping）
   */
  private int realLogin;

  /**
   * 实户连接池最大空闲数
   */
  private int realMaxIdle;
  /**
   * 实户连接池总数
   */
  private int realMaxTotal;
  /**
   * 实户连接池最小空闲数
   */
  private int realMinIdle;
  /**
   * 实户账户密码
   */
  private String realPwd;
  /**
   * 实户连接的地址
   */
  private String realHost;

  /**
   * 后台线程连接mt4,用于pumping
   */
  private long realPumpingWait = 3 * 1000;
  /**
   * Single long-lived pumping connection shared by all threads for user, margin and open-trade
   * lookups. Readers synchronize on this object. init creates it only when none was injected
   * through setRealPumpingMgr.
   */
  private MT4Manager realPumpingMgr;
  /**
   * MT4 Pumping连接维持线程
   */
  private MT4ManagerWatcher<MT4Manager> realPumpingMgrWatcher;


  /**
   * 操作日志存储服务
   */
  private DatabaseService databaseService;


  /**
   * 模拟MT4连接池
   */
  private ObjectPool<MT4Manager> mgrSimPool;
  /**
   * 实户MT4连接池
   */
  private ObjectPool<MT4Manager> mgrRealPool;


  /**
   * Chooses the pool by account type: M goes to the M-type pool and R to the real pool. It waits
   * for a free manager, because init sets both pools to block when exhausted. Any failure is
   * logged and turned into a BaseException with the no-connection code, including a pool that was
   * never created, where the null pool throws inside the try. The caller then owns the manager and
   * must hand it back through returnMt4Manager with the same account type.
   */
  public MT4Manager borrowMt4Manager(AccountType accountType) throws BaseException {
    try {
      LOGGER.info("borrowMt4Manager，accountType=" + accountType);
      ObjectPool<MT4Manager> pool = null;
      switch (accountType) {
        case M:
          pool = mgrSimPool;
          break;
        case R:
          pool = mgrRealPool;
          break;
        default:
          break;

      }
      LOGGER.info("borrowMt4Manager before，active/idle=" + pool.getNumActive() + "/" + pool.getNumIdle());
      MT4Manager manager = pool.borrowObject();
      LOGGER.info("borrowMt4Manager after，active/idle=" + pool.getNumActive() + "/" + pool.getNumIdle());
      return manager;
    } catch (NoSuchElementException ex) {
      // 从池子中取出对象异常
      LOGGER.error("borrowMt4Manager出错，accountType=" + accountType, ex);
    } catch (IllegalStateException ex) {
      // 池子为close状态
      LOGGER.error("borrowMt4Manager出错，accountType=" + accountType, ex);
    } catch (Exception ex) {
      LOGGER.error("borrowMt4Manager出错，accountType=" + accountType, ex);
    }
    // Reached only after one of the catch blocks ran; a successful borrow returns above.
    throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_NO_CONNECT), "获取MT4连接出错");
  }

  /**
   * Mirror of borrowMt4Manager; the same account type must be passed so the manager goes back to
   * the pool it came from. Errors are logged and swallowed. Callers invoke this from finally
   * blocks, so a failed return never replaces the result or exception of the operation.
   */
  public void returnMt4Manager(MT4Manager mt4Manager, AccountType accountType) {
    try {
      LOGGER.info("returnMt4Manager，accountType=" + accountType);
      ObjectPool<MT4Manager> pool = null;
      switch (accountType) {
        case M:
          pool = mgrSimPool;
          break;
        case R:
          pool = mgrRealPool;
          break;
        default:
          break;
      }
      LOGGER.info("returnMt4Manager before，active/idle=" + pool.getNumActive() + "/" + pool.getNumIdle());
      pool.returnObject(mt4Manager);
      LOGGER.info("returnMt4Manager after，active/idle=" + pool.getNumActive() + "/" + pool.getNumIdle());
    } catch (NoSuchElementException ex) {
      // 从池子中取出对象异常
      LOGGER.error("returnMt4Manager出错，accountType=" + accountType, ex);
    } catch (IllegalStateException ex) {
      // 池子为close状态
      LOGGER.error("returnMt4Manager出错，accountType=" + accountType, ex);
    } catch (Exception ex) {
      LOGGER.error("returnMt4Manager出错，accountType=" + accountType, ex);
    }
  }

  /**
   * Must run once before any operation. It builds the real pool, starts the keep-alive thread for
   * the pumping connection, then builds the M-type pool. A failure building either pool is only
   * logged and leaves that pool null, so later borrows from it fail with the no-connection error.
   * The mock path creates nothing, which destroy relies on.
   */
  public void init() {
    LOGGER.info("MT4ManagerService初始化");
    if (isMock()) {
      LOGGER.info("Mock模式");
      return;
    }
    // 初始化实户连接池
    LOGGER.info("初始化真实MT4连接池");
    try {
      GenericObjectPoolConfig realConfig = new GenericObjectPoolConfig();
      // With blocking on, borrowObject waits for a returned manager once maxTotal managers are
      // active instead of failing at once.
      realConfig.setBlockWhenExhausted(true);
      realConfig.setMaxIdle(getRealMaxIdle());
      realConfig.setMaxTotal(getRealMaxTotal());
      realConfig.setMinIdle(getRealMinIdle());
      MT4ManagerPoolFactory factoryReal =
          new MT4ManagerPoolFactory(getRealHost(), getRealLogin(), getRealPwd());
      mgrRealPool = new GenericObjectPool<MT4Manager>(factoryReal, realConfig);
    } catch (Exception e) {
      LOGGER.error(
          "初始化MT4连接池出错，host=" + getRealHost() + " login=" + getRealLogin() + " maxIdle=" + getRealMaxIdle()
              + " maxTotal=" + getRealMaxTotal() + " minIdle=" + getRealMinIdle(), e);
    }

    LOGGER.info("初始化真实MT4 pumping连接");
    // A manager injected through setRealPumpingMgr is kept; a new one is created only when none
    // was set.
    if (realPumpingMgr == null) {
      realPumpingMgr = new MT4ManagerImpl();
    }
    // The watcher receives the same manager, host, credentials, pumping mode and wait interval
    // (3000 ms unless configured). Calling getRealPumpingMgr here also attempts the first connect
    // and login before the thread starts.
    realPumpingMgrWatcher = new MT4ManagerWatcher<MT4Manager>(getRealPumpingMgr(), getRealHost(), getRealLogin(),
        getRealPwd(), WorkMode.PUMPING, PumpingFlag.CLIENT_FLAGS_DEFAULT, realPumpingWait);
    // The thread reference is not kept, so the watcher object is the only handle destroy has to
    // stop it.
    Thread realPumpingMgrThread = new Thread(realPumpingMgrWatcher);
    realPumpingMgrThread.start();


    // 初始化模拟连接池
    LOGGER.info("初始化模拟MT4连接池");
    try {
      GenericObjectPoolConfig simConfig = new GenericObjectPoolConfig();
      simConfig.setBlockWhenExhausted(true);
      simConfig.setMaxIdle(getSimMaxIdle());
      simConfig.setMaxTotal(getSimMaxTotal());
      simConfig.setMinIdle(getSimMinIdle());
      MT4ManagerPoolFactory factorySim =
          new MT4ManagerPoolFactory(getSimHost(), getSimLogin(), getSimPwd());
      mgrSimPool = new GenericObjectPool<MT4Manager>(factorySim, simConfig);
    } catch (Exception e) {
      LOGGER.error(
          "初始化MT4连接池出错，host=" + getSimHost() + " login=" + getSimLogin() + " maxIdle=" + getSimMaxIdle()
              + " maxTotal=" + getSimMaxTotal() + " minIdle=" + getSimMinIdle(), e);
    }

  }

  /**
   * Stops the keep-alive watcher, disconnects the pumping connection, then closes both pools. The
   * watcher is null only when init took the mock path or never ran, and then the pools are left
   * untouched as well.
   */
  public void destroy() {
    LOGGER.info("MT4ManagerService反初始化");
    // Mock模式下未创建pumping连接维持线程
    if (realPumpingMgrWatcher == null) {
      return;
    }
    // notify needs the watcher's monitor. It wakes one thread waiting on that monitor after the
    // exit flag has been set.
    synchronized (realPumpingMgrWatcher) {
      realPumpingMgrWatcher.setExit(true);
      realPumpingMgrWatcher.notify();
      try {
        // The pumping connection is disconnected 200 ms after the exit signal. An interrupt during
        // the pause skips the disconnect and is only logged.
        Thread.sleep(200);
        // Reads the field, not getRealPumpingMgr, so shutting down never triggers a reconnect.
        if (realPumpingMgr.isConnected()) {
          realPumpingMgr.disconnect();
        }
      } catch (InterruptedException e) {
        LOGGER.error("destroy中出错", e);
      }
    }
    // 关闭连接池，断开池中的连接
    if (mgrRealPool != null) {
      mgrRealPool.close();
    }
    if (mgrSimPool != null) {
      mgrSimPool.close();
    }
  }

  /**
   * 连接&登录，仅对mgr尚没有连接的情况下执行连接&登录；如果mgr已经连接，则忽略；
   * 
   * @param mt4Manager
   * @param host
   * @param login
   * @param password
   * @param workMode
   * @param pumpingFlags
   */
  private void connectAndLogin(MT4Manager mt4Manager, String host, int login, String password, WorkMode workMode,
      int pumpingFlags) {
    // Connects and logs in only when the manager is not connected, so a dropped pumping connection
    // is re-established on the next access. Login is tried only after connect returns 0. A null
    // manager is skipped, and every failure is only logged, never thrown. The caller gets the
    // manager back in whatever state it ended in and meets the error on its next call.
    try {
      if (mt4Manager != null) {
        // 仅在没有连接时进行连接&登录
        if (!mt4Manager.isConnected()) {
          LOGGER.info("开始连接&登录，host=" + host + " login=" + login + " workMode=" + workMode + " pumpingFlags="
              + pumpingFlags);
          int ret = mt4Manager.connect(host);
          if (ret == 0) {
            ret = mt4Manager.login(login, password, workMode, pumpingFlags);
            if (ret == 0) {
              LOGGER.info("连接&登录成功");
            } else {
              LOGGER.error(
                  "登录出错：" + MT4ManagerServiceError.toFmtErr(ret) + "，" + mt4Manager.errorDescription(ret));
            }
          } else {
            LOGGER.error("连接出错：" + MT4ManagerServiceError.toFmtErr(ret) + "，" + mt4Manager.errorDescription(ret));
          }
        }
      }
    } catch (Exception e) {
      LOGGER.error(
          "MT4连接出错，host=" + host + " login=" + login + " workMode=" + workMode + " pumpingFlags=" + pumpingFlags, e);
    }
  }

  /**
   * Writes one audit row only when saving is enabled and a database service is set; otherwise it
   * does nothing. The database's sysdate supplies the time. The seven placeholders take, in order,
   * login, operation code, business data, amount, result code, error code and error message. A
   * database failure is logged and swallowed, so audit problems never change the outcome of the
   * operation being logged.
   */
  public void logOperation(int login, OperationType operationType, String businessData, double amount,
      OperationResultType operationResultType, String errCode, String errMsg) {
    if (isSaveOperationLog() && getDatabaseService() != null) {
      try {
        String sql =
            "insert into tfetmt4log(mtuserid,opdate,opcmd,busidata,amount,opresult,errcode,errmsg) "
                + "values(?, sysdate, ?, ?, ?, ?, ?, ?)";
        Object[] params = new Object[] { login, operationType.getValue(),
            businessData, amount, operationResultType.getValue(), errCode, errMsg };
        LOGGER.info("logOperation，记录MT4更新操作");
        getDatabaseService().update(sql, params);
      } catch (Exception e) {
        LOGGER.error("记录操作日志失败", e);
      }
    }
  }

  /****************************** 开户 ******************************/
  @Override
  public void createAccount(UserRecord user, AccountType accountType) throws BaseException {
    // Order: validate and check existence, create through a borrowed manager, credit the default
    // balance for M accounts, then audit. For R accounts only, a pre-check failure is audited with
    // result NONE and a pool or server failure with FAIL; either way the exception is rethrown
    // unchanged. user may be null here, hence the guarded log expressions; preCreateAccount
    // rejects it before anything dereferences it.
    LOGGER.info("【开户】，login=" + (user == null ? "" : user.getLogin()) + " accountType=" + accountType);
    long begin = System.currentTimeMillis();
    try {
      // 参数检查
      preCreateAccount(user, accountType);
      logExecTimeMillis(begin, "完成参数及条件检查");
    } catch (BaseException e) {
      // 仅当实户且参数检查不通过时才记保存到数据库
      if (AccountType.R.equals(accountType)) {
        // 记录操作日志
        logOperation(user == null ? -1 : user.getLogin(), OperationType.OPEN_ACCO,
            user == null ? "" : user.toString(),
            0, OperationResultType.NONE, e.getErrcode(), e.getMessage());
        logExecTimeMillis(begin, "记录操作日志");
      }
      // 向上抛错
      throw e;
    }
    // Mock mode has still run the validations above, without the existence lookup, but skips the
    // server call.
    if (isMock()) {
      createAccountMock(user, accountType);
    } else {
      try {
        // 从连接池借一个Manager
        MT4Manager mt4Manager = borrowMt4Manager(accountType);
        try {
          // 调用MT4创建用户接口
          int ret = mt4Manager.userRecordNew(user);
          // A nonzero return is an MT4 error code. toFmtErr turns it into the exception code and
          // the manager's description becomes the message. Past this check ret is 0, and the
          // success audit row stores that as its error code.
          if (ret != 0) {
            throw new BaseException(MT4ManagerServiceError.toFmtErr(ret), mt4Manager.errorDescription(ret));
          }
          // 道友为开户成功时
          logExecTimeMillis(begin, "MT4开户完毕");
          // 若为模拟账户，首先要入金一笔
          if (AccountType.M.equals(accountType)) {
            // A new M account is funded with simDefaultBalance through the same borrowed manager,
            // with the comment "Deposit".
            LOGGER.info("模拟账户入金：" + getSimDefaultBalance());
            ret = mt4Manager.balanceChange(user.getLogin(), getSimDefaultBalance(), "Deposit");
            if (ret != 0) {
              throw new BaseException(MT4ManagerServiceError.toFmtErr(ret), mt4Manager.errorDescription(ret));
            }
            logExecTimeMillis(begin, "模拟账户入金完毕，金额=" + getSimDefaultBalance());
          }
          // 仅实户时才记录操作日志
          if (AccountType.R.equals(accountType)) {
            // 记录操作日志
            logOperation(user.getLogin(), OperationType.OPEN_ACCO, user.toString(),
                0, OperationResultType.SUCCEED, Integer.toString(ret), mt4Manager.errorDescription(ret));
            logExecTimeMillis(begin, "记录操作日志");
          }
        } finally {
          // 还到连接池
          if (mt4Manager != null) {
            // Runs whether the MT4 calls succeeded or threw, returning the manager to the pool of
            // the same account type.
            returnMt4Manager(mt4Manager, accountType);
          }
        }
      } catch (BaseException e) {
        // 仅当实户时才记录失败的操作日志
        if (AccountType.R.equals(accountType)) {
          // 记录操作日志
          logOperation(user == null ? -1 : user.getLogin(), OperationType.OPEN_ACCO,
              user == null ? "" : user.toString(),
              0, OperationResultType.FAIL, e.getErrcode(), e.getMessage());
          logExecTimeMillis(begin, "记录操作日志");
        }
        // 向上抛错
        throw e;
      }
    }

    logExecTimeMillis(begin, "【开户完毕】");
  }

  /**
   * Checks in order that the user and type are present; that group, both passwords and name are
   * non-empty; that both passwords pass the password rule; and that eighteen fields are within
   * their length limits. Outside mock mode it then checks that no account with this login exists
   * yet. The first failing check throws with the invalid-parameter code and the validator's
   * message.
   */
  @Override
  public void preCreateAccount(UserRecord user, AccountType accountType) throws BaseException {
    // 非空检查
    paramNotEmpty("user", user);
    paramNotEmpty("accountType", accountType);
    // 字段非空检查
    String[] fieldsNotEmpty = new String[] { "group", "password", "passwordInvestor",
        "name" };
    String msg = Validator.isFieldsEmpty(user, fieldsNotEmpty);
    if (msg != null) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID), msg);
    }
    // 密码规则检查
    String[] fieldsPassword = new String[] { "password", "passwordInvestor" };
    msg = Validator.isFieldsPassword(user, fieldsPassword);
    if (msg != null) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID), msg);
    }
    // 字符串最大长度检查
    String[] fieldsMaxLen = new String[] { "group", "password", "passwordInvestor", "passwordPhone",
        "name", "country", "city", "state", "zipCode", "address", "phone", "email",
        "comment", "id", "status", "publicKey", "unused", "apiData" };
    // Limits pair by index with the field names above: group is limited to 16, name to 128, email
    // to 48 and publicKey to 272. Both arrays must keep the same length and order.
    int[] maxlen = new int[] { 16, 16, 16, 32, 128, 32, 32, 32, 16, 128, 32, 48, 64, 32, 16, 272, 40, 16 };
    msg = Validator.isFieldsOverLength(user, fieldsMaxLen, maxlen);
    if (msg != null) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID), msg);
    }
    // 检查账号是否已存在
    if (!isMock()) {
      // Existence is checked through the real pumping connection even when accountType is M. A
      // taken login throws the bad-account-info code.
      userRecordQuery(user.getLogin(), UserQueryExceptionType.EXCEPTION_WHEN_EXIST);
    }
  }

  /**
   * Only the password is checked for emptiness; login is passed through as is. Outside mock mode
   * the check always uses the real pool. A wrong password and a missing account surface as the
   * same BaseException.
   */
  @Override
  public void checkAccountPassword(int login, String password) throws BaseException {
    LOGGER.info("【检查密码】，login=" + login);
    long begin = System.currentTimeMillis();

    LOGGER.info("参数及条件检查");
    paramNotEmpty("password", password);

    if (isMock()) {
      checkAccountPasswordMock(login, password);
    } else {
      // 检查密码
      userPasswordCheck(login, password, AccountType.R);
    }

    logExecTimeMillis(begin, "【检查密码完毕】");
  }

  @Override
  public void updateAccountPassword(int login, String password, PasswordType passwordType, String newPassword,
      AccountType accountType)
          throws BaseException {
    // Follows the same validate, server call, audit and return sequence as createAccount, with
    // audit rows only for R accounts. The business data column is left empty.
    LOGGER.info("【更新密码】，login=" + login + " passwordType=" + passwordType);
    long begin = System.currentTimeMillis();
    try {
      // 参数检查
      preUpdateAccountPassword(login, password, passwordType, newPassword, accountType);
      logExecTimeMillis(begin, "完成参数及条件检查");
    } catch (BaseException e) {
      // 仅当实户且参数检查不通过时才记保存到数据库
      if (AccountType.R.equals(accountType)) {
        // 记录操作日志
        logOperation(login, OperationType.CHANGE_PWD, "", 0,
            OperationResultType.NONE, e.getErrcode(), e.getMessage());
        logExecTimeMillis(begin, "记录操作日志");
      }
      // 向上抛错
      throw e;
    }

    if (isMock()) {
      updateAccountPasswordMock(login, password, passwordType, newPassword, accountType);
    } else {
      try {
        // 从连接池借一个Manager
        MT4Manager mt4Manager = borrowMt4Manager(accountType);
        try {
          // Type IVESTOR sets the change-investor flag to 1; any other type sends 0 and changes
          // the main password.
          int changeInvestor = PasswordType.IVESTOR.equals(passwordType) ? 1 : 0;
          int ret = mt4Manager.userPasswordSet(login, newPassword, changeInvestor, 0);
          if (ret != 0) {
            throw new BaseException(MT4ManagerServiceError.toFmtErr(ret), mt4Manager.errorDescription(ret));
          }
          // 道友为更新密码成功时
          logExecTimeMillis(begin, "MT4更新密码");
          // 仅实户时才记录操作日志
          if (AccountType.R.equals(accountType)) {
            // 记录操作日志
            logOperation(login, OperationType.CHANGE_PWD, "", 0,
                OperationResultType.SUCCEED, Integer.toString(ret), mt4Manager.errorDescription(ret));
            logExecTimeMillis(begin, "记录操作日志");
          }
        } finally {
          // 还到连接池
          if (mt4Manager != null) {
            // Runs on success and on failure, before the outer catch writes the FAIL row.
            returnMt4Manager(mt4Manager, accountType);
          }
        }
      } catch (BaseException e) {
        // 仅当实户时才记录失败的操作日志
        if (AccountType.R.equals(accountType)) {
          // 记录操作日志
          logOperation(login, OperationType.CHANGE_PWD, "", 0,
              OperationResultType.FAIL, e.getErrcode(), e.getMessage());
          logExecTimeMillis(begin, "记录操作日志");
        }
        // 向上抛错
        throw e;
      }
    }
    logExecTimeMillis(begin, "【更改密码完毕】");
  }

  /**
   * Rejects empty inputs and a new password that fails the password rule. Outside mock mode it
   * then verifies the current password through the pool of the given account type, before any
   * change is made.
   */
  @Override
  public void preUpdateAccountPassword(int login, String password, PasswordType passwordType, String newPassword,
      AccountType accountType)
          throws BaseException {
    // 非空检查
    paramNotEmpty("password", password);
    paramNotEmpty("passwordType", passwordType);
    paramNotEmpty("newPassword", newPassword);
    paramNotEmpty("accountType", accountType);

    // 密码规则检查
    String msg = Validator.isPasswordValid(newPassword);
    if (msg != null) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID), msg);
    }

    if (!isMock()) {
      // 检查密码
      userPasswordCheck(login, password, accountType);
    }
  }

  @Override
  public void closeAccount(int login, String password, AccountType accountType) throws BaseException {
    // Same pre-check, server call and audit pattern as the other writes, auditing only R accounts:
    // NONE for a failed pre-check, FAIL for a failed pool or server call, SUCCEED otherwise.
    LOGGER.info("【销户】，login=" + login + " accountType=" + accountType);
    long begin = System.currentTimeMillis();
    try {
      // 参数检查及条件检查
      preCloseAccount(login, password, accountType);
      logExecTimeMillis(begin, "完成参数及条件检查");
    } catch (BaseException e) {
      // 仅当实户且参数检查不通过时才记保存到数据库
      if (AccountType.R.equals(accountType)) {
        // 记录操作日志
        logOperation(login, OperationType.DESTROY_ACCO, "", 0, OperationResultType.NONE,
            e.getErrcode(), e.getMessage());
        logExecTimeMillis(begin, "记录操作日志");
      }
      // 向上抛错
      throw e;
    }

    if (isMock()) {
      closeAccountMock(login, password, accountType);
    } else {
      try {
        // 从连接池借一个Manager
        MT4Manager mt4Manager = borrowMt4Manager(accountType);
        try {
          // 禁用用户，并非删除
          int ret = mt4Manager.userEnable(login, false);
          if (ret != 0) {
            throw new BaseException(MT4ManagerServiceError.toFmtErr(ret), mt4Manager.errorDescription(ret));
          }
          // 道友为禁用用户成功时
          logExecTimeMillis(begin, "MT4销户");
          // 仅实户时才记录操作日志
          if (AccountType.R.equals(accountType)) {
            // 记录操作日志
            logOperation(login, OperationType.DESTROY_ACCO, "", 0,
                OperationResultType.SUCCEED, Integer.toString(ret), mt4Manager.errorDescription(ret));
            logExecTimeMillis(begin, "记录操作日志");
          }
        } finally {
          // 还到连接池
          if (mt4Manager != null) {
            // Returned in finally, so a failed userEnable still frees the manager.
            returnMt4Manager(mt4Manager, accountType);
          }
        }
      } catch (BaseException e) {
        // 仅当实户时才记录失败的操作日志
        if (AccountType.R.equals(accountType)) {
          // 记录操作日志
          logOperation(login, OperationType.DESTROY_ACCO, "", 0, OperationResultType.FAIL, e.getErrcode(),
              e.getMessage());
          logExecTimeMillis(begin, "记录操作日志");
        }
        // 向上抛错
        throw e;
      }
    }

    logExecTimeMillis(begin, "【销户完毕】");
  }

  /**
   * Outside mock mode, closing needs a matching password, an existing account, a balance of
   * exactly 0, and an open-trade query that returns null or an empty array. The balance is
   * compared exactly, so any nonzero remainder such as 0.01 blocks closing. The password check
   * uses the pool of accountType, while the user and open-trade lookups use the pumping
   * connection.
   */
  @Override
  public void preCloseAccount(int login, String password, AccountType accountType) throws BaseException {
    // 非空检查
    paramNotEmpty("password", password);
    paramNotEmpty("accountType", accountType);

    // 入金检查：余额为0，全部提完才能销户
    // 持仓检查：没有持仓，平完仓才能销户
    if (!isMock()) {
      // 检查密码
      userPasswordCheck(login, password, accountType);
      // 用户是否存在
      UserRecord user = userRecordQuery(login, UserQueryExceptionType.EXCEPTION_WHEN_NONEXIST);
      // 余额检查
      if (user.getBalance() != 0) {
        throw new BaseException(
            MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_BAD_ACCOUNT_INFO), "用户余额不为0");
      }
      // 持仓检查
      TradeRecord[] tradeRecords = tradeOpenedQuery(login, user.getGroup());
      if (tradeRecords == null || tradeRecords.length <= 0) {
        return;
      } else {
        throw new BaseException(
            MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_CLOSE_ACCOUNT_WITH_POSITION), "用户具有持仓记录，无法销户");
      }
    }
  }

  @Override
  public void updateAccountBalance(int login, String password, CashIOType cashIOType, double amount)
      throws BaseException {
    // Always works on the real pool and audits every attempt once cashIOType is known. A pre-check
    // failure with null cashIOType is rethrown without an audit row, because no operation code can
    // be chosen. The account is read-only around the balance change, and the inner finally clears
    // the flag before the manager goes back to the pool.
    LOGGER.info("【余额调整】，login=" + login + " cashIOType=" + cashIOType + " amount=" + amount);
    long begin = System.currentTimeMillis();

    try {
      // 参数检查
      preUpdateAccountBalance(login, password, cashIOType, amount);
      logExecTimeMillis(begin, "完成参数及条件检查");
    } catch (BaseException e) {
      // 参数检查不通过且cashIOType不为空时记录到数据库
      if (cashIOType != null) {
        // 记录操作日志
        logOperation(login, cashIOType.equals(CashIOType.IN) ? OperationType.DEPOSIT : OperationType.WITHDRAW,
            "", amount, OperationResultType.NONE, e.getErrcode(), e.getMessage());
        logExecTimeMillis(begin, "记录操作日志");
      }
      // 向上抛错
      throw e;
    }

    if (isMock()) {
      updateAccountBalanceMock(login, password, cashIOType, amount);
    } else {
      try {
        // 从连接池借一个Manager
        MT4Manager mt4Manager = borrowMt4Manager(AccountType.R);
        try {
          // 将amount转为绝对值
          double amountAbs = Math.abs(amount);
          // 出入金前，先将账户只读设置为true
          mt4Manager.userReadOnly(login, true);
          try {
            // 调用"入金"接口，变动金额>0时为入金，<0时为出金
            double balanceChanged = (CashIOType.IN.equals(cashIOType) ? 1 : -1) * amountAbs;
            int ret = mt4Manager.balanceChange(login, balanceChanged, "Deposit");
            if (ret != 0) {
              throw new BaseException(MT4ManagerServiceError.toFmtErr(ret), mt4Manager.errorDescription(ret));
            }
            // 道友为执行MT4出入金成功时
            logExecTimeMillis(begin, "MT4出入金");
            // 记录操作日志
            if (cashIOType != null) {
              // The audit row stores the caller's positive amount, not the signed change.
              logOperation(login, cashIOType.equals(CashIOType.IN) ? OperationType.DEPOSIT : OperationType.WITHDRAW,
                  "", amount, OperationResultType.SUCCEED, Integer.toString(ret), mt4Manager.errorDescription(ret));
              logExecTimeMillis(begin, "记录操作日志");
            }
          } finally {
            // 出入金后，再将账户只读设置为false
            mt4Manager.userReadOnly(login, false);
          }
        } finally {
          // 还到连接池
          if (mt4Manager != null) {
            returnMt4Manager(mt4Manager, AccountType.R);
          }
        }
      } catch (BaseException e) {
        // 记录操作日志
        if (cashIOType != null) {
          // Also catches the no-connection error from borrowMt4Manager, so a pool failure is
          // audited as FAIL too.
          logOperation(login, cashIOType.equals(CashIOType.IN) ? OperationType.DEPOSIT : OperationType.WITHDRAW,
              "", amount, OperationResultType.FAIL, e.getErrcode(), e.getMessage());
          logExecTimeMillis(begin, "记录操作日志");
        }
        // 向上抛错
        throw e;
      }
    }

    logExecTimeMillis(begin, "【余额调整完毕】");
  }

  /**
   * Outside mock mode it requires a matching password on the real pool and an existing account
   * with enable equal to 1 and read-only not equal to 1. Withdrawals additionally need a balance
   * of at least the amount and no open trades.
   */
  @Override
  public void preUpdateAccountBalance(int login, String password, CashIOType cashIOType, double amount)
      throws BaseException {
    // 非空检查
    paramNotEmpty("password", password);
    paramNotEmpty("cashIOType", cashIOType);

    // 参数有效性检查，金额非负判断
    if (amount <= 0) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID),
          "金额“amount”必须大于0");
    }

    if (!isMock()) {
      // 检查密码
      userPasswordCheck(login, password, AccountType.R);
      // 用户是否存在
      UserRecord user = userRecordQuery(login, UserQueryExceptionType.EXCEPTION_WHEN_NONEXIST);
      // 判断用户是否可用
      if (user.getEnable() != 1) {
        throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_ACCOUNT_DISABLED),
            "用户不可用");
      }
      // 判断用户是否允许交易
      if (user.getEnableReadOnly() == 1) {
        throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_TRADE_DISABLE),
            "用户不可交易");
      }

      // 将amount转为绝对值
      double amountAbs = Math.abs(amount);
      // 出金检查
      if (CashIOType.OUT.equals(cashIOType)) {
        // 余额检查
        if (user.getBalance() < amountAbs) {
          // Example: balance 500 with OUT 600 fails here. Balance 500 with OUT 200 passes here,
          // but fails below if any open trade exists.
          throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_TRADE_NO_MONEY),
              "用户余额不足，无法出金");
        }
        // 持仓检查
        TradeRecord[] tradeRecords = tradeOpenedQuery(login, user.getGroup());
        if (tradeRecords == null || tradeRecords.length <= 0) {
          return;
        } else {
          throw new BaseException(
              MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_BALANCE_OUT_WITH_POSITION),
              "用户具有持仓记录，无法出金");
        }
      }
    }
  }

  @Override
  public UserTradeInfo queryAccountInfo(int login, String password) throws BaseException {
    // A null or blank password skips the password check. An unknown login returns null instead of
    // throwing, because the lookup uses NONE. Otherwise the result bundles the user record, its
    // margin (defaulted when the server has none) and the open trades for the account's own group.
    LOGGER.info("【查询账户、保证金及持仓信息】，login=" + login);
    long begin = System.currentTimeMillis();
    if (isMock()) {
      return queryAccountInfoMock(login, password);
    } else {
      // 检查密码，若password为空不检查密码
      if (password != null && !password.trim().isEmpty()) {
        userPasswordCheck(login, password, AccountType.R);
      }
      // 持仓信息
      UserTradeInfo info = null;
      // 账户信息
      UserRecord user = userRecordQuery(login, UserQueryExceptionType.NONE);

      if (user != null) {
        info = new UserTradeInfo();
        info.setUserRecord(user);

        // 保证金信息
        MarginLevel marginLevel = marginLevelQuery(user);
        info.setMarginLevel(marginLevel);

        // 持仓记录
        LOGGER.info("查询持仓信息");
        TradeRecord[] tradeRecords = tradeOpenedQuery(login, user.getGroup());
        info.setTradeRecords(tradeRecords);
      }
      logExecTimeMillis(begin, "【查询账户、保证金及持仓信息完毕】");
      return info;
    }
  }

  @Override
  public UserRecord queryUserRecord(int login, String password) throws BaseException {
    // Returns null for an unknown login rather than throwing; the optional password check works as
    // in queryAccountInfo.
    LOGGER.info("【查询账户信息】，login=" + login);
    long begin = System.currentTimeMillis();
    if (isMock()) {
      return queryUserRecordMock(login, password);
    } else {
      // 检查密码，若password为空不检查密码
      if (password != null && !password.trim().isEmpty()) {
        userPasswordCheck(login, password, AccountType.R);
      }
      // 账户信息
      UserRecord user = userRecordQuery(login, UserQueryExceptionType.NONE);
      logExecTimeMillis(begin, "【查询账户信息完毕】");
      return user;
    }
  }

  @Override
  public MarginLevel queryMarginLevel(int login, String group, String password) throws BaseException {
    // The group argument is only logged. The margin lookup uses the group stored on the account
    // record, and unknown logins throw.
    LOGGER.info("【查询保证金信息】，login=" + login + " group=" + group);
    long begin = System.currentTimeMillis();
    if (isMock()) {
      return queryMarginLevelMock(login, group, password);
    } else {
      // 检查密码，若password为空不检查密码
      if (password != null && !password.trim().isEmpty()) {
        userPasswordCheck(login, password, AccountType.R);
      }
      // 用户是否存在
      UserRecord user = userRecordQuery(login, UserQueryExceptionType.EXCEPTION_WHEN_NONEXIST);
      MarginLevel marginLevel = marginLevelQuery(user);
      logExecTimeMillis(begin, "【查询保证金信息完毕】");
      return marginLevel;
    }
  }

  @Override
  public TradeRecord[] queryTradesPosition(int login, String group, String password) throws BaseException {
    // Unlike the margin query, the caller's group is passed to the open-trade lookup, not the
    // account's stored group. The existence check only serves to throw for unknown logins.
    LOGGER.info("【查询持仓信息】，login=" + login + " group=" + group);
    long begin = System.currentTimeMillis();
    if (isMock()) {
      return queryTradesPositionMock(login, group, password);
    } else {
      // 检查密码，若password为空不检查密码
      if (password != null && !password.trim().isEmpty()) {
        userPasswordCheck(login, password, AccountType.R);
      }
      // 用户是否存在
      userRecordQuery(login, UserQueryExceptionType.EXCEPTION_WHEN_NONEXIST);

      // 查询持仓记录
      LOGGER.info("查询持仓信息");
      TradeRecord[] tradeRecords = tradeOpenedQuery(login, group);
      logExecTimeMillis(begin, "【查询持仓信息完毕】");
      return tradeRecords;
    }
  }

  @Override
  public TradeRecord[] queryTradesHistory(int login, String password, Date begin, Date end) throws BaseException {
    LOGGER
        .info("【查询历史平仓信息】，login=" + login + " begin=" + (begin == null ? null : SDF.get().format(begin))
            + " end=" + (end == null ? null : SDF.get().format(end)));
    long startMillis = System.currentTimeMillis();
    // 参数及条件是否正确
    LOGGER.info("参数及条件检查");
    // Dates are validated before the mock branch, so mock callers get the same null and ordering
    // errors; begin equal to end is allowed.
    paramNotEmpty("begin", begin);
    paramNotEmpty("end", end);
    // begin与end时间判断
    if (begin.compareTo(end) > 0) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID),
          "传入的时间“begin”不得晚于“end”");
    }

    if (isMock()) {
      return queryTradesHistoryMock(login, password, begin, end);
    } else {
      TradeRecord[] tradeRecords = null;
      // 检查密码，若password为空不检查密码
      if (password != null && !password.trim().isEmpty()) {
        userPasswordCheck(login, password, AccountType.R);
      }
      // 用户是否存在
      userRecordQuery(login, UserQueryExceptionType.EXCEPTION_WHEN_NONEXIST);
      // 从连接池借一个Manager
      MT4Manager mt4Manager = borrowMt4Manager(AccountType.R);
      try {
        // 查询历史平仓记录
        LOGGER.info("查询历史平仓信息");
        tradeRecords = mt4Manager.tradeHistoryQuery(login, begin, end);
      } finally {
        // 还到连接池
        if (mt4Manager != null) {
          returnMt4Manager(mt4Manager, AccountType.R);
        }
      }
      // 过滤掉出入金记录
      LOGGER.info("过滤掉出入金记录");
      // Balance and credit operations are removed so only trades remain. Example: three records,
      // one of them OP_BALANCE, give a two-element array. If every record is balance or credit,
      // the method returns null, as it does when the server returns none, so callers must treat
      // null as no history.
      if (tradeRecords != null && tradeRecords.length > 0) {
        List<TradeRecord> tradeRecordList = new ArrayList<TradeRecord>();
        for (TradeRecord record : tradeRecords) {
          if (record.getCmd() != TradeCmdType.OP_BALANCE && record.getCmd() != TradeCmdType.OP_CREDIT) {
            tradeRecordList.add(record);
          }
        }
        if (tradeRecordList.isEmpty()) {
          tradeRecords = null;
        } else {
          tradeRecords = new TradeRecord[tradeRecordList.size()];
          tradeRecords = tradeRecordList.toArray(tradeRecords);
        }
      }

      logExecTimeMillis(startMillis, "【查询历史平仓信息完毕】");
      return tradeRecords;
    }
  }

  /****************************** 公共方法 ******************************/

  /**
   * 检查密码
   * 
   * @param login
   * @param password
   * @throws BaseException
   */
  private void userPasswordCheck(int login, String password, AccountType accountType) throws BaseException {
    // Any nonzero code, whether from a missing account or a wrong password, gives the same
    // message; the server's code is kept in the exception.
    LOGGER.info("检查密码");
    // 对交易密码进行检查
    MT4Manager mt4Manager = borrowMt4Manager(accountType);
    try {
      int ret = mt4Manager.userPasswordCheck(login, password);
      if (ret != 0) {
        throw new BaseException(MT4ManagerServiceError.toFmtErr(ret), "用户不存在或密码错误");
      }
    } finally {
      if (mt4Manager != null) {
        returnMt4Manager(mt4Manager, accountType);
      }
    }
  }

  /**
   * 查询用户信息
   * 
   * @param login
   * @param userQueryExceptionType
   * @return
   * @throws BaseException
   */
  private UserRecord userRecordQuery(int login, UserQueryExceptionType userQueryExceptionType)
      throws BaseException {
    // 用户是否存在
    UserRecord user;
    // All lookups share one pumping connection, so the query runs under its monitor to keep
    // threads from using it at once. The mode decides what is an error: EXCEPTION_WHEN_EXIST
    // throws when found, EXCEPTION_WHEN_NONEXIST throws when missing, and NONE never throws.
    // getRealPumpingMgr runs twice: once to get the lock, where it may reconnect, and again
    // inside, returning the same field.
    LOGGER.info("通过pumping连接查询用户，login=" + login);
    synchronized (getRealPumpingMgr()) {
      user = getRealPumpingMgr().userRecordQuery(login);
    }

    String msg = null;
    if (user != null && userQueryExceptionType.equals(UserQueryExceptionType.EXCEPTION_WHEN_EXIST)) {
      // 已存在
      msg = "用户已存在";
    } else if (user == null && userQueryExceptionType.equals(UserQueryExceptionType.EXCEPTION_WHEN_NONEXIST)) {
      // 不存在
      msg = "用户不存在";
    }
    if (msg != null) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_BAD_ACCOUNT_INFO),
          msg + "，login=" + login);
    }
    return user;
  }

  /**
   * 查询保证金信息
   * 
   * @param user
   * @return
   */
  private MarginLevel marginLevelQuery(UserRecord user) {
    MarginLevel marginLevel;
    // Uses the same locking as userRecordQuery. A null reply is replaced by defaults derived from
    // the user record.
    LOGGER.info("通过pumping连接查询保证金，login=" + user.getLogin() + " group=" + user.getGroup());
    synchronized (getRealPumpingMgr()) {
      marginLevel = getRealPumpingMgr().marginLevelQuery(user.getLogin(), user.getGroup());
    }
    // 若未查到保证金信息，按默认值处理
    if (marginLevel == null) {
      marginLevel = createDefaultMarginLevel(user);
    }
    return marginLevel;
  }

  /**
   * 通过userRecord创建默认的MarginLevel对象，balance、equity、marginFree均为balance+credit
   * 
   * @param userRecord
   * @return
   */
  private MarginLevel createDefaultMarginLevel(UserRecord userRecord) {
    // Example: balance 1000 and credit 200 give 1200 for balance, equity and free margin. Margin,
    // margin level and volume are not set here.
    MarginLevel marginLevel = new MarginLevel();
    marginLevel.setLogin(userRecord.getLogin());
    marginLevel.setLeverage(userRecord.getLeverage());
    marginLevel.setGroup(userRecord.getGroup());
    double balance = userRecord.getBalance() + userRecord.getCredit();
    marginLevel.setBalance(balance);
    marginLevel.setEquity(balance);
    marginLevel.setMarginFree(balance);
    return marginLevel;
  }

  /**
   * 查询持仓信息
   * 
   * @param login
   * @param group
   * @return
   */
  private TradeRecord[] tradeOpenedQuery(int login, String group) {
    // 查询持仓记录
    TradeRecord[] tradeRecords;
    // May return null or an empty array; the callers that check treat both as no positions.
    LOGGER.info("通过pumping连接查询持仓，login=" + login + " group=" + group);
    synchronized (getRealPumpingMgr()) {
      tradeRecords = getRealPumpingMgr().tradeOpenedQuery(login, group);
    }
    return tradeRecords;
  }

  /**
   * 判断参数不能为null或者空字符串
   * 
   * @param name
   * @param value
   */
  private void paramNotEmpty(String name, Object value) throws BaseException {
    // Strings made only of whitespace count as empty. Other values are only checked for null, so
    // an enum or Date passes once present.
    if (value == null || (value instanceof String && value.toString().trim().isEmpty())) {
      throw new BaseException(MT4ManagerServiceError.toFmtErr(MT4ManagerServiceError.RET_PARAM_INVALID),
          "传入参数“" + name + "”不得为空");
    }
  }

  /**
   * 记录时间日志
   * 
   * @param beginTimeMillis
   * @param msg
   */
  private void logExecTimeMillis(long beginTimeMillis, String msg) {
    // Measured from the operation's single begin stamp, so successive calls within one operation
    // log cumulative durations, not per-step ones.
    long endTimeMillis = System.currentTimeMillis();
    LOGGER.info(msg + "：" + (endTimeMillis - beginTimeMillis) + "ms");
  }

  /****************************** Mock方法 ******************************/

  private void createAccountMock(UserRecord user, AccountType accountType) {
    // Mock writes only log at debug level and change nothing. The caller has still run the
    // matching pre-check, without server lookups.
    LOGGER.debug("Mock：创建用户成功！ accountType=" + accountType + " login=" + user.getLogin());
  }

  private void updateAccountPasswordMock(int login, String password, PasswordType passwordType,
      String newPassword, AccountType accountType) {
    LOGGER.debug("Mock：密码更新成功！ accountType=" + accountType + " login=" + login + " passwordType="
        + passwordType);
  }

  private void closeAccountMock(int login, String password, AccountType accountType) {
    LOGGER.debug("Mock：销户成功！ accountType=" + accountType + " login=" + login);
  }

  private void updateAccountBalanceMock(int login, String password, CashIOType cashIOType, double amount) {
    LOGGER.debug("Mock：更新余额成功！ " + " login=" + login + " cashIOType=" + cashIOType + " amount=" + amount);
  }

  private UserTradeInfo queryAccountInfoMock(int login, String password) {
    // Combines the other mock queries; margin and positions use the fixed group passed here.
    UserTradeInfo info = new UserTradeInfo();

    UserRecord user = queryUserRecordMock(login, password);
    info.setUserRecord(user);

    MarginLevel marginLevel = queryMarginLevelMock(login, "demoforex", password);
    info.setMarginLevel(marginLevel);

    TradeRecord[] records = queryTradesPositionMock(login, "demoforex", password);
    info.setTradeRecords(records);

    return info;
  }

  private UserRecord queryUserRecordMock(int login, String password) {
    // Returns the same fixed profile for any login and password, with registration, last-access
    // and timestamp dates set to now.
    UserRecord user = new UserRecord();
    user.setLogin(login);
    user.setName("Mock用户");
    user.setGroup("demofoex");
    user.setPassword("MOCK_PWD");
    user.setPasswordInvestor("MOCK_PWD");
    user.setEnable(1);
    user.setEnableChangePassword(1);
    user.setLeverage(100);
    user.setBalance(5000);
    user.setPrevBalance(5000);
    user.setRegDate(Calendar.getInstance().getTime());
    user.setLastDate(Calendar.getInstance().getTime());
    user.setTimeStamp(Calendar.getInstance().getTime());
    user.setLastIp(18310774);
    return user;
  }


  private MarginLevel queryMarginLevelMock(int login, String group, String password) {
    // Fixed figures for any input; only login and group are echoed back.
    MarginLevel marginLevel = new MarginLevel();
    marginLevel.setLogin(login);
    marginLevel.setGroup(group);
    marginLevel.setLeverage(100);
    marginLevel.setBalance(5000);
    marginLevel.setEquity(5088);
    marginLevel.setVolume(0);
    marginLevel.setMargin(100);
    marginLevel.setMarginFree(4876);
    marginLevel.setMarginLevel(3561.18);
    marginLevel.setMarginType(0);
    marginLevel.setLevelType(0);
    return marginLevel;
  }

  private TradeRecord[] queryTradesPositionMock(int login, String group, String password) {
    // Two open trades for the given login: order 10 EURUSD with cmd 0 and order 11 USDJPY with cmd
    // 1, both with volume 10 and opened now.
    TradeRecord[] records = new TradeRecord[2];
    String[] symbols = new String[] { "EURUSD", "USDJPY" };
    double[] prices = new double[] { 1.1148, 120.19 };
    for (int i = 0; i < 2; i++) {
      records[i] = new TradeRecord();
      records[i].setOrder(i + 10);
      records[i].setLogin(login);
      records[i].setSymbol(symbols[i]);
      records[i].setDigits(4);
      records[i].setCmd(i);
      records[i].setVolume(10);
      records[i].setOpenTime(Calendar.getInstance().getTime());
      records[i].setOpenPrice(prices[i]);
    }
    return records;
  }

  private TradeRecord[] queryTradesHistoryMock(int login, String password, Date begin, Date end) {
    String[] symbols = new String[] { "EURUSD", "USDJPY", "USDJPY",
        "USDCAD", "GBPUSD", "AUDUSD",
        "EURUSD", "USDJPY", "USDJPY",
        "USDCAD", "GBPUSD", "AUDUSD" };
    double[] prices = new double[] { 1.1148, 120.19, 119.87, 1.3009, 15269.0, 0.7225,
        1.1148, 120.19, 119.87, 1.3009, 15269.0, 0.7225 };

    // Twelve trades with orders 5 to 16 and cmd cycling 0 to 5. Trade i closes 1+i days ago and
    // opens a further 9+i days earlier. For example, i = 3 closes 4 days ago, opens 16 days ago,
    // and has profit -20 because odd indexes lose.
    TradeRecord[] records = new TradeRecord[symbols.length];
    for (int i = 0; i < symbols.length; i++) {
      records[i] = new TradeRecord();
      records[i].setOrder(i + 5);
      records[i].setLogin(login);
      records[i].setSymbol(symbols[i]);
      records[i].setDigits(4);
      records[i].setCmd(i % 6);
      records[i].setVolume(10);
      // 平仓价格为prices数组对应价格，开仓价格低0.1，盈亏为20，正负交替；
      records[i].setOpenPrice(prices[i] - 0.1);
      records[i].setClosePrice(prices[i]);
      records[i].setProfit(20 * (i % 2 == 0 ? 1 : -1));

      // 平仓时间为1+i天以前，开仓时间再往前推9+i天
      Calendar calendar = Calendar.getInstance();
      calendar.add(Calendar.DAY_OF_MONTH, -1 - i);
      records[i].setCloseTime(calendar.getTime());
      calendar.add(Calendar.DAY_OF_MONTH, -9 - i);
      records[i].setOpenTime(calendar.getTime());
    }

    List<TradeRecord> recordList = new ArrayList<TradeRecord>();
    // 仅保留平仓时间在begin与end之间（含边界）的记录
    for (int i = 0; i < symbols.length; i++) {
      Date recordDate = records[i].getCloseTime();
      // Inclusive on both ends, compared in milliseconds. A window covering the last 3.5 days
      // keeps trades i = 0 to 2, closed 1 to 3 days ago. Unlike the real path, an empty result is
      // an empty array, not null.
      if (recordDate.getTime() >= begin.getTime() && recordDate.getTime() <= end.getTime()) {
        recordList.add(records[i]);
      }
    }

    return recordList.toArray(new TradeRecord[recordList.size()]);
  }

  /**
   * Public, and reached from checkAccountPassword in mock mode; it only logs.
   */
  public void checkAccountPasswordMock(int login, String password) {
    LOGGER.debug("Mock：检查密码成功！  login=" + login);
  }

  /****************************** 内部类 ******************************/

  enum OperationType {
    /**
     * These strings are what logOperation stores in the operation-code column.
     */
    OPEN_ACCO("openacco"), CHANGE_PWD("changepwd"),
    DEPOSIT("deposit"), WITHDRAW("withdraw"), DESTROY_ACCO("destroyacco");

    private String value;

    private OperationType(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    /**
     * Changes the constant itself, so every later audit row using it gets the new value.
     */
    public final void setValue(String value) {
      this.value = value;
    }
  }

  enum OperationResultType {
    /**
     * Stored in the result column: NONE for a failed pre-check, SUCCEED for a completed server
     * call, FAIL for a failed pool or server call.
     */
    NONE("0"), SUCCEED("1"), FAIL("2");

    private String value;

    private OperationResultType(String value) {
      this.value = value;
    }

    public final String getValue() {
      return value;
    }

    public final void setValue(String value) {
      this.value = value;
    }
  }

  /**
   * 查询用户操作类型
   */
  enum UserQueryExceptionType {
    // 存在&不存在都不抛异常
    NONE,
    // 当存在时抛异常
    EXCEPTION_WHEN_EXIST,
    // 当不存在时抛异常
    EXCEPTION_WHEN_NONEXIST
  }

  /****************************** Set/Get ******************************/

  /**
   * Mock
   *
   * @return the mock
   */
  public final boolean isMock() {
    return mock;
  }

  /**
   * Mock
   *
   * @param mock the mock to set
   */
  public final void setMock(boolean mock) {
    this.mock = mock;
  }

  /**
   * 模拟账户登录名
   *
   * @return the simLogin
   */
  public final int getSimLogin() {
    return simLogin;
  }

  /**
   * 模拟账户登录名
   *
   * @param simLogin the simLogin to set
   */
  public final void setSimLogin(int simLogin) {
    this.simLogin = simLogin;
  }

  /**
   * 模拟连接池最大空闲数
   *
   * @return the simMaxIdle
   */
  public final int getSimMaxIdle() {
    return simMaxIdle;
  }

  /**
   * 模拟连接池最大空闲数
   *
   * @param simMaxIdle the simMaxIdle to set
   */
  public final void setSimMaxIdle(int simMaxIdle) {
    this.simMaxIdle = simMaxIdle;
  }

  /**
   * 模拟连接池总数
   *
   * @return the simMaxTotal
   */
  public final int getSimMaxTotal() {
    return simMaxTotal;
  }

  /**
   * 模拟连接池总数
   *
   * @param simMaxTotal the simMaxTotal to set
   */
  public final void setSimMaxTotal(int simMaxTotal) {
    this.simMaxTotal = simMaxTotal;
  }

  /**
   * 模拟连接池最小空闲数
   *
   * @return the simMinIdle
   */
  public final int getSimMinIdle() {
    return simMinIdle;
  }

  /**
   * 模拟连接池最小空闲数
   *
   * @param simMinIdle the simMinIdle to set
   */
  public final void setSimMinIdle(int simMinIdle) {
    this.simMinIdle = simMinIdle;
  }

  /**
   * 模拟账户密码
   *
   * @return the simPwd
   */
  public final String getSimPwd() {
    return simPwd;
  }

  /**
   * 模拟账户密码
   *
   * @param simPwd the simPwd to set
   */
  public final void setSimPwd(String simPwd) {
    this.simPwd = simPwd;
  }

  /**
   * 模拟连接的地址
   *
   * @return the simHost
   */
  public final String getSimHost() {
    return simHost;
  }

  /**
   * 模拟连接的地址
   *
   * @param simHost the simHost to set
   */
  public final void setSimHost(String simHost) {
    this.simHost = simHost;
  }

  /**
   * 实户账户登录名（用于Pumping）
   *
   * @return the realLogin
   */
  public final int getRealLogin() {
    return realLogin;
  }

  /**
   * 实户账户登录名（用于Pumping）
   *
   * @param realLogin the realLogin to set
   */
  public final void setRealLogin(int realLogin) {
    this.realLogin = realLogin;
  }

  /**
   * 实户连接池最大空闲数
   *
   * @return the realMaxIdle
   */
  public final int getRealMaxIdle() {
    return realMaxIdle;
  }

  /**
   * 实户连接池最大空闲数
   *
   * @param realMaxIdle the realMaxIdle to set
   */
  public final void setRealMaxIdle(int realMaxIdle) {
    this.realMaxIdle = realMaxIdle;
  }

  /**
   * 实户连接池总数
   *
   * @return the realMaxTotal
   */
  public final int getRealMaxTotal() {
    return realMaxTotal;
  }

  /**
   * 实户连接池总数
   *
   * @param realMaxTotal the realMaxTotal to set
   */
  public final void setRealMaxTotal(int realMaxTotal) {
    this.realMaxTotal = realMaxTotal;
  }

  /**
   * 实户连接池最小空闲数
   *
   * @return the realMinIdle
   */
  public final int getRealMinIdle() {
    return realMinIdle;
  }

  /**
   * 实户连接池最小空闲数
   *
   * @param realMinIdle the realMinIdle to set
   */
  public final void setRealMinIdle(int realMinIdle) {
    this.realMinIdle = realMinIdle;
  }

  /**
   * 实户账户密码
   *
   * @return the realPwd
   */
  public final String getRealPwd() {
    return realPwd;
  }

  /**
   * 实户账户密码
   *
   * @param realPwd the realPwd to set
   */
  public final void setRealPwd(String realPwd) {
    this.realPwd = realPwd;
  }

  /**
   * 实户连接的地址
   *
   * @return the realHost
   */
  public final String getRealHost() {
    return realHost;
  }

  /**
   * 实户连接的地址
   *
   * @param realHost the realHost to set
   */
  public final void setRealHost(String realHost) {
    this.realHost = realHost;
  }

  /**
   * 返回真实账户MT4连接，实时检测状态以维持真实账户MT4连接
   * 
   * @return
   */
  public final MT4Manager getRealPumpingMgr() {
    // Runs connectAndLogin first, so a call may block on a connect and login when the connection
    // has dropped. It returns the field even when that attempt failed. Outside init the field is
    // null unless injected, and then null is returned.
    connectAndLogin(realPumpingMgr, getRealHost(), getRealLogin(), getRealPwd(),
        WorkMode.PUMPING, PumpingFlag.CLIENT_FLAGS_DEFAULT);
    return realPumpingMgr;
  }

  /**
   * 设置真实账户MT4连接
   * 
   * @param realPumpingMgr
   */
  public final void setRealPumpingMgr(MT4Manager realPumpingMgr) {
    // Set before init so that init and the watcher use this manager instead of creating one.
    this.realPumpingMgr = realPumpingMgr;
  }

  /**
   * 设置模拟连接池
   * 
   * @param mgrSimPool the mgrSimPool to set
   */
  public final void setMgrSimPool(ObjectPool<MT4Manager> mgrSimPool) {
    // Outside mock mode, a successful init overwrites this pool.
    this.mgrSimPool = mgrSimPool;
  }

  /**
   * 设置实户连接池
   * 
   * @param mgrRealPool the mgrRealPool to set
   */
  public final void setMgrRealPool(ObjectPool<MT4Manager> mgrRealPool) {
    // Outside mock mode, a successful init overwrites this pool.
    this.mgrRealPool = mgrRealPool;
  }

  /**
   * 返回模拟连接池
   * 
   * @return
   */
  public final ObjectPool<MT4Manager> getMgrSimPool() {
    return mgrSimPool;
  }

  /**
   * 返回实户连接池
   * 
   * @return
   */
  public final ObjectPool<MT4Manager> getMgrRealPool() {
    return mgrRealPool;
  }

  /**
   * @return the realPumpingWait
   */
  public final long getRealPumpingWait() {
    return realPumpingWait;
  }

  /**
   * @param realPumpingWait the realPumpingWait to set
   */
  public final void setRealPumpingWait(long realPumpingWait) {
    // The value is handed to the watcher in init, so changing it afterwards does not affect the
    // running thread.
    this.realPumpingWait = realPumpingWait;
  }

  /**
   * @return the databaseService
   */
  public final DatabaseService getDatabaseService() {
    return databaseService;
  }

  /**
   * @param databaseService the databaseService to set
   */
  public final void setDatabaseService(DatabaseService databaseService) {
    this.databaseService = databaseService;
  }

  /**
   * @return the saveOperationLog
   */
  public final boolean isSaveOperationLog() {
    return saveOperationLog;
  }

  /**
   * @param saveOperationLog the saveOperationLog to set
   */
  public final void setSaveOperationLog(boolean saveOperationLog) {
    this.saveOperationLog = saveOperationLog;
  }

  /**
   * 模拟创建账户默认入金
   * 
   * @return
   */
  public final double getSimDefaultBalance() {
    // Used only when an M account is created outside mock mode, as the amount of the opening
    // deposit.
    return simDefaultBalance;
  }

  /**
   * 模拟创建账户默认入金
   * 
   * @param simDefaultBalance the simDefaultBalance to set
   */
  public final void setSimDefaultBalance(double simDefaultBalance) {
    this.simDefaultBalance = simDefaultBalance;
  }

}
