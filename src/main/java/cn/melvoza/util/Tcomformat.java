/*
 * Converts between key-value maps and fixed-width text records for a back-end service, using field
 * layouts read from database tables. initial() must run first: it groups layout rows into ordered
 * field lists in comDic and loads class_item parameters into parameters. trans and query build a
 * request string from a request layout through getCommandStr, send it through callTuxedo, and
 * decode the returned bytes with a response layout through getExecResult. Query replies are split
 * into one head record followed by repeated fixed-size data rows. The charset field sets how text
 * is measured in bytes and how replies are decoded.
 */
package cn.melvoza.util;

import cn.melvoza.trade.util.BackService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class Tcomformat {
	
	private final static Logger logger = LoggerFactory.getLogger(Tcomformat.class);
	
	/**
	 * Used only by the init methods to read the layout and parameter tables.
	 */
	private JdbcTemplate jdbcTemplate;
	/**
	 * Holds two kinds of values: Lists of layout row maps under service_function_flag_version or
	 * service_function_flag_packflag keys, and single Maps with a summed L_LEN under
	 * queryresult_head_ and queryresult_data_ keys.
	 */
	private Hashtable<String,Object> comDic = new Hashtable<String,Object>();
	private Hashtable<Object,String> parameters = new Hashtable<Object,String>();
	
	@Autowired
	private BackService backService;
	
	/**
	 * When null, getExecResult decodes reply fields with the platform default charset.
	 */
	private String charset;
	
	/**
	 * Returns the Spring bean named tcomformat, so callers share the instance whose dictionaries
	 * initial() filled.
	 */
	public static Tcomformat getTcomformat(){
		return SpringContextUtils.getBean("tcomformat",Tcomformat.class);
	}
	
	public String getCharset(){
		return charset;
	}
	
	public void setCharset(String charset){
		this.charset = charset;
	}
	
	public void setBackService(BackService backService){
		this.backService = backService;
	}
	
	public String getParameter(String cclass,String item){
		return getParameter(cclass,item,null);
	}
	public String getParameter(String item){
		return getParameter("SALE",item);
	}
	/**
	 * Lookup key is class and item joined by an underscore, e.g. class SALE and item SYS_Operator
	 * give SALE_SYS_Operator; a missing entry yields defval.
	 */
	public String getParameter(String cclass,String item,String defval){
		String val = parameters.get(cclass + "_" + item);
		if(val==null){
			return defval;
		}else{
			return val;
		}
	}
	
	//得到各种操作的定义列表
	public List getFunc(String key) throws Exception{
		// Callers get the stored list itself, so changing it changes the layout for every later
		// call with that key.
		if(comDic == null){
			throw new Exception("通讯字典没有初始化");
		}else{
			List list = (List)comDic.get(key);
			if(list==null){
				throw new Exception("没有对应的通讯字典" + key);
			}
			return list;
		}
	}
	
	/*
	 * 得到调用服务的初始化数据
	 * FUNCTIONNO，TRUST，NETNO，OPERATORNO，PROJECTNAME
	 */
	public Map<String,String> getTransInitMap(String functionno,String version){
		Map<String,String> data = new HashMap<String,String>();
		data.put("FUNCTIONNO", functionno);
		data.put("TRUST", "2");
		// NETNO comes from ConfigHelper, and OPERATORNO from the SALE_SYS_Operator parameter, so
		// parameters must already be loaded.
		String netNo = ConfigHelper.getInstance().getConfig("NETNO");
		data.put("NETNO", netNo);
		data.put("OPERATORNO",getParameter("SALE","SYS_Operator"));
		if(version!=null){
			data.put("PROJECTNAME", version);
		}else{
			data.put("PROJECTNAME", "VER320");
		}
		return data;
	}
	public Map<String,String> getTransInitMap(String functionno){
		return getTransInitMap(functionno,null);
	}
	/*
	 * 得到调用查询服务的初始化数据
	 * C_FUNCTIONNO，L_REQUESTNUM，C_TRADEMODE
	 */
	public Map<String,String> getQueryInitMap(String functionno){
		Map<String,String> data = new HashMap<String,String>();
		data.put("C_FUNCTIONNO", functionno);
		data.put("L_REQUESTNUM", "20");
		data.put("C_TRADEMODE", "A");
		return data;
	}	
	
	/**
	 * Always uses HS_TRANSACTION both for the dictionary lookup and as the called service.
	 */
	public Map trans(String servicename,Map data) throws Exception{
		return trans("HS_TRANSACTION","HS_TRANSACTION",data);
	}
	
	public Map trans(String servicename,String realservicename,Map data) throws Exception{
		String functionno = (String)data.get("FUNCTIONNO");
		String version = (String)data.get("PROJECTNAME");
		// Flag 0 picks the request layout and flag 1 the reply layout; for function 100 and
		// version VER320 the request key is HS_TRANSACTION_100_0_VER320.
		String key = servicename+ "_"+functionno+"_"+"0"+"_"+version;
		String cmd = getCommandStr(key,data);
		byte[] result = callTuxedo(realservicename,functionno,cmd);
		key = servicename+ "_"+functionno+"_"+"1"+"_"+version;
		// Row 0 lets getExecResult detect the 51-byte error reply and add the _desc entries.
		return getExecResult(key,result,0);
	}
	public Map trans(Map data) throws Exception{
		return trans("HS_TRANSACTION",data);
	}

	public Map<Object,Object> query(String servicename,Map<Object,Object> data) throws Exception{
		String functionno = (String)data.get("C_FUNCTIONNO");
		// Fills the default into the caller's own map only when the count is absent.
		if(data.get("L_REQUESTNUM") == null){
			data.put("L_REQUESTNUM", "20");
		}
		// Query layouts end in the packflag instead of a version; request layouts use flag 0 and
		// packflag 1.
		String key = servicename+ "_"+functionno+"_"+0+"_1";
		String cmd = getCommandStr(key,data);
		byte[] result = callTuxedo(servicename,functionno,cmd);
		key = servicename+ "_"+functionno+"_"+1+"_1";
		return getQueryResult(servicename,key,functionno,result);
	}
	public Map<Object,Object> query(Map<Object,Object> data) throws Exception{
		return query("HS_QUERY",data);
	}
	
	/**
	 * Decodes bytes supplied by the caller as a query reply, with no back-end call.
	 */
	public Map getMockQueryResult(String servicename,String functionno,byte[] data) throws Exception{
		String key = servicename+ "_"+functionno+"_1_1";
		return getQueryResult(servicename,key,functionno,data);
	}
	
	/**
	 * Concatenates one fixed-width segment per layout row, in the list's order, so the output
	 * length equals the sum of L_LEN for text and decimal fields.
	 */
	public String getCommandStr(String key,Map data) throws Exception{
		List list = getFunc(key);
		Map map = null;
		String fieldname = null ;
		String fieldtype = null;
		Object value = null;
		StringBuffer sb = new StringBuffer("");
		int len = 0;
		int declen = 0;
		String existno = (String)data.get("existno");
		for(int i=0;i<list.size();i++){
			map = (Map)list.get(i);
			fieldname = SqlUtil.getString(map,"VC_FIELDNAME");
			fieldtype = SqlUtil.getString(map,"C_FIELDTYPE");
			len = SqlUtil.getInt(map,"L_LEN");
			declen = SqlUtil.getInt(map,"L_DECLEN");
			// existno holds placeholders such as {2}{5}; the 2nd and 5th fields are then read from
			// data under Integer keys 2 and 5 instead of their field names.
			if(existno!=null && existno.indexOf("{"+(i+1)+"}")>=0){
				value = data.get(new Integer(i+1));
			}else{
				value = data.get(fieldname);
			}
			try{
			if("C|S".indexOf(fieldtype)>=0){
				sb.append(getFixedStr(value,len,null));
			}else if("F".equals(fieldtype)){
				sb.append(getFixedDouble(value,len,declen));
			}else if("I".equals(fieldtype)){
				sb.append(getFixedInt(value,len));
			}else{
				throw new Exception("未知的数据类型"+fieldtype);
			}
			}catch(Exception ex){
				// Logs the failing field before rethrowing, so the caller still gets the original
				// exception.
				logger.warn("生产命令字符错误:fieldname=" + fieldname + ",fieldtype=" + fieldtype + ",value=" + value);
				throw ex;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Walks the reply with a running byte offset, cutting L_LEN bytes per layout row; row 0 marks
	 * a head record, other values mark data rows.
	 */
	public Map getExecResult(String key,byte[] bd,int row) throws Exception{
		
		List list = getFunc(key);
		Map map = null;
		Map result = new HashMap();
		String fieldname = null ;
		String fielddesc = null;
		String fieldtype = null;
		Object value = null;
		int len = 0 ;
		int declen = 0;
		String fielddata = null;	
		int length = 0;
		//当标志错误时，处理
		byte[] bf = null;
		// A 51-byte head reply is read as 1 flag byte, 4 error-code bytes and 46 cause bytes; any
		// flag other than 0 returns only the error fields with a record count of 0.
		if(row==0 && bd.length==51){
			byte[] b_flag = new byte[1];
			byte[] b_wrongno = new byte[4];
			byte[] b_cause = new byte[46];
			System.arraycopy(bd,0,b_flag,0,1);
			System.arraycopy(bd,1,b_wrongno,0,4);
			System.arraycopy(bd,5,b_cause,0,46);
			String flag = new String(b_flag);
			if(!"0".equals(flag)){
				result.put("C_FLAG", flag);
				result.put("FAILFLAG", flag);
				if (this.charset != null) {
					result.put("ERRCODE", new String(b_wrongno,this.charset).trim());
					result.put("ERRMSG", new String(b_cause,this.charset).trim());
				}
				else {
					result.put("ERRCODE", new String(b_wrongno).trim());
					result.put("ERRMSG", new String(b_cause).trim());
				}
				
				result.put("L_RETURNRECORDNUM", new Integer(0));
				return result;
			} 
		}
		for(int i=0;i<list.size();i++){
			map = (Map)list.get(i);
			fieldname = SqlUtil.getString(map,"VC_FIELDNAME").trim();
			fielddesc = SqlUtil.getString(map,"VC_EXPLAIN");
			fieldtype = SqlUtil.getString(map,"C_FIELDTYPE");
			len = SqlUtil.getInt(map,"L_LEN");
			declen = SqlUtil.getInt(map,"L_DECLEN");
			//如果通讯包长度不足，则认为已经处理完所有数据
			if(bd.length < length + len){
				break;
			}
			bf = new byte[len];
			System.arraycopy(bd,length,bf,0,len);
			if (this.charset != null) {
				fielddata = new String(bf,this.charset);
			}
			else {
				fielddata = new String(bf);
			}
			length+=len;
			if("C|S".indexOf(fieldtype)>=0){
				value = fielddata.trim();
			}else if("F".equals(fieldtype)){
				value = getDouble(fielddata,len,declen);
			}else if("I".equals(fieldtype)){
				value = getInteger(fielddata,len);
			}else{
				throw new Exception("未知的数据类型"+fieldtype);
			}
			result.put(fieldname,value);
			// Only head records carry the VC_EXPLAIN text under fieldname_desc.
			if(row==0){
				result.put(fieldname+"_desc",fielddesc);
			}
		}
		return result;
	}
	/**
	 * Parses the head with packflag 1 and, when it reports records, cuts the rest of the buffer
	 * into rows parsed with the packflag 0 layout.
	 */
	public Map<Object, Object> getQueryResult(String servicename,String key,String functionno,byte[] data) throws Exception{
		Map head = getExecResult(key,data,0);
		SqlUtil.getString(head,"C_FLAG");
		int rowcount = (Integer) head.get("L_RETURNRECORDNUM");
		if(rowcount>0){
			Map headInfo = (Map)comDic.get("queryresult_head_"+functionno);
			Map dataInfo = (Map)comDic.get("queryresult_data_"+functionno);
			int headLen = SqlUtil.getInt(headInfo,"L_LEN");
			int dataLen = SqlUtil.getInt(dataInfo,"L_LEN");
			int sumlen = data.length;
			if(sumlen >= headLen + dataLen){
				// Row count comes from the buffer size, not the reported count; with 530 bytes, a
				// 30-byte head and 100-byte rows, n is 5 and rows start at offsets 30, 130, 230,
				// 330 and 430.
				int n = (sumlen - headLen ) / dataLen;
				byte[] buffer = new byte[dataLen];
				String key1 = servicename+ "_"+functionno+"_1_0";
				List rows = new ArrayList();
				Map row = null;
				int srcPos = 0;
				for(int i=0;i<n ;i++){
					srcPos = headLen + i * dataLen ;
					System.arraycopy(data,srcPos,buffer,0,dataLen);
					// Passing i+1 keeps each row from being mistaken for the error reply and
					// leaves out the _desc entries.
					row = getExecResult(key1,buffer,i+1);
					rows.add(row);
				}
				head.put("rows",rows);
			}
		}
		return head;
	}
	
	/**
	 * Length is measured in encoded bytes but padding is added in spaces, e.g. "AB" with len 5
	 * gives "AB   "; more bytes than len throws.
	 */
	public String getFixedStr(Object value,int len,String fill) throws Exception{
		String data = (String)value;
		if(data==null){
			data = "";
		}
		if(fill==null){
			fill = " ";
		}
		int n = data.getBytes(this.charset).length;
		if(n > len){
			throw new Exception("数据超长，长度应该是" + len + "，实际数据是["+value+"]");
		}
		n = len - n;
		StringBuffer sb = new StringBuffer("");
		for(int i=0;i<n;i++){
			sb.append(" ");
		}
		return data + sb.toString();
	}
	/*
	 * 把double型转为定长的特殊形式
	 * 输入为lData : 19  iLen : 5 iDecLen : 2 返回 "01900";
	 */
	public String getFixedDouble(Object value,int len,int declen) throws Exception{
		//把对象转换为double
		Double data = null;
		if(value==null){
			data = new Double(0);
		}else if(value instanceof Double){
			data = (Double)value;
		}else{
			data = new Double(Double.parseDouble(value.toString()));
		}
		BigDecimal bd1 = new BigDecimal(data.doubleValue());
		BigDecimal bd2 = new BigDecimal(Math.pow(10,declen ));
		double db1 = bd1.multiply(bd2).doubleValue();
		
		// Math.round on the scaled value rounds to the nearest whole number before the zero
		// padding is applied.
		String sdata = Long.toString(Math.round(db1));
		if(sdata.length()>len){
			throw new Exception("数据超长，长度应该是" + len + "," + declen +"，实际数据是["+value+"]");
		}
		String zero = "000000000000000000000000000000000";
		return zero.substring(0,len - sdata.length()) + sdata;
	}
	/**
	 * The value must be a String, since getFixedStr casts it.
	 */
	private String getFixedInt(Object value,int len) throws Exception{
		return getFixedStr(value,len,"0");
	}
	
	/**
	 * Splits the text at len-declen; for "  -1250" with len 7 and declen 2, bpoint "  -12" and
	 * apoint "50" become 12.50, then the sign makes it -12.5.
	 */
	private Double getDouble(String value,int len,int declen) throws Exception{
		String bpoint = "";
		String apoint = "";
		if(value!=null && value.trim().length()>0){
			bpoint = value.substring(0,len-declen);
			apoint = value.substring(len-declen);
		}
		// Blank parts become 0, so an all-blank field decodes as 0.0.
		if(bpoint.trim().length()==0){
			bpoint = "0";
		}
		if(apoint.trim().length()==0){
			apoint = "0";
		}
		//从字符串中去掉负号
		int n = bpoint.indexOf("-");
		if(n>=0){
			bpoint = bpoint.substring(n+1);
		}
		String sd = bpoint + "." + apoint;
		double db = Double.parseDouble(sd);
		if(n>=0){
			db = -1 * db;
		}
		return new Double(db);
	}
	/**
	 * Blank text yields 0; non-numeric text throws NumberFormatException.
	 */
	private Integer getInteger(String value,int len) throws Exception{
		if(value!=null && !value.trim().equals("")){
			return new Integer(value.trim());
		}else{
			return new Integer(0);
		}
	}
	
	/**
	 * Each loader puts entries over existing keys without clearing, so calling initial() again
	 * overwrites matching keys but keeps stale ones.
	 */
	public void initial(){
		initTrans();
		initQuery();
		initParameter();
		logger.info("共载入{}条通讯接口数据",comDic.size());
		logger.info("共载入{}条系统参数数据",parameters.size());
	}
	
	//交易处理的初始化过程
	private void initTrans(){
		logger.info("开始初始化交易通讯字典");
		String sql = "SELECT a.*,b.vc_fieldname,b.c_fieldtype,b.vc_explain "
				+ "FROM TCOMFORMAT a,TCOMDICT b where  b.L_IDNO = a.L_IDNO "
				+ "order by a.vc_servicename,a.c_functionno,a.VC_VERSION,a.C_FLAG,a.L_NO ";
		List list = jdbcTemplate.queryForList(sql);
		String servicename1 = null,functionno1 = null,flag1 = null,version1 = null;
		String version = null;
		Map map = null;
		List func = new ArrayList();
		String lastkey = "";
		int i;
		for(i=0;i<list.size();i++){
			map = (Map)list.get(i);
			String servicename = SqlUtil.getString(map,"vc_servicename");
			String functionno = SqlUtil.getString(map,"c_functionno");
			String flag = SqlUtil.getString(map,"c_flag");
			version = SqlUtil.getString(map,"vc_version");
			
			// A change in any of the four columns closes the previous group and stores it under
			// that group's key.
			if(!servicename.equals(servicename1) || !functionno.equals(functionno1) || !flag.equals(flag1) || !version.equals(version1)){
				if(servicename1 != null){
					lastkey = servicename1 + "_" + functionno1 + "_" + flag1 + "_" + version1;
					// A copy is stored because func is cleared and reused for the next group.
					comDic.put(lastkey,cloneList(func));
					func.clear();
				}
				servicename1 = servicename;
				functionno1 = functionno;
				flag1 = flag;
				version1 = version;
			}
			func.add(map);
		}
		
		// The last group never meets a key change inside the loop, so it is stored here.
		if(func.size() > 0 ){
			lastkey = servicename1 + "_" + functionno1 + "_" + flag1 + "_" + version1;
			comDic.put(lastkey,cloneList(func));
		}
		logger.info("交易通讯字典初始化完毕");
	}
	
	//交易查询的初始化过程
	private void initQuery(){ 
		logger.info("开始初始化查询通讯字典");
		Map map1;
		String sql = "select * from TQUERYCOMFORMAT a  order by a.VC_SERVICENAME,a.C_FUNCTIONNO,a.C_FLAG,a.C_PACKFLAG,a.L_NO";
		List list = jdbcTemplate.queryForList(sql);
		String servicename1 = null,functionno1 = null,flag1 = null,packflag1 = null;
		String packflag = null;
		Map map = null;
		List func = new ArrayList();
		String lastkey = "";
		int i;
		for(i=0;i<list.size();i++){
			map = (Map)list.get(i);
			String servicename = SqlUtil.getString(map,"vc_servicename");
			String functionno = SqlUtil.getString(map,"c_functionno");
			String flag = SqlUtil.getString(map,"c_flag");
			packflag = SqlUtil.getString(map,"c_packflag");
			if(!servicename.equals(servicename1) || !functionno.equals(functionno1) || !flag.equals(flag1) || !packflag.equals(packflag1)){
				if(servicename1 != null){
					lastkey = servicename1 + "_" + functionno1 + "_" + flag1 + "_" + packflag1;
					comDic.put(lastkey,cloneList(func));
					func.clear();
				}
				servicename1 = servicename;
				functionno1 = functionno;
				flag1 = flag;
				packflag1 = packflag;
			}
			func.add(map);
		}
		if(func.size() > 0 ){
			lastkey = servicename1 + "_" + functionno1 + "_" + flag1 + "_" + packflag1;
			
			comDic.put(lastkey,cloneList(func));	
		}
		
		// Head length per function is the sum of reply field lengths with packflag 1;
		// getQueryResult uses it as the offset of the first data row.
		sql = "select a.C_FUNCTIONNO,sum(a.L_LEN) as L_LEN from TQUERYCOMFORMAT a where c_flag = '1' and c_packflag = '1'  group by a.C_FUNCTIONNO" ;
		list = jdbcTemplate.queryForList(sql);
		for(i=0;i<list.size();i++){
			map1 = (Map)list.get(i);
			String functionno = SqlUtil.getString(map1,"c_functionno");
			lastkey = "queryresult_head_" + functionno;
			comDic.put(lastkey,map1);
		}
		// Data row length per function is the sum of reply field lengths with packflag 0.
		sql = "select a.C_FUNCTIONNO,sum(a.L_LEN) as L_LEN from TQUERYCOMFORMAT a where c_flag = '1' and c_packflag = '0'  group by a.C_FUNCTIONNO" ;
		list = jdbcTemplate.queryForList(sql);
		for(i=0;i<list.size();i++){
			map1 = (Map)list.get(i);
			String functionno = SqlUtil.getString(map1,"c_functionno");
			lastkey = "queryresult_data_" + functionno;
			comDic.put(lastkey,map1);
		}
		logger.info("查询通讯字典初始化完毕");
	}
	/**
	 * 参数初始化
	 */
	public void initParameter(){
		logger.info("开始初始化系统参数");
		String sql = "select * from TSYSPARAMETER union all select * from twebparameter ";
		List list = jdbcTemplate.queryForList(sql);
		String className = null;
		String item = null;
		String value = null;
		for(int i=0;i<list.size();i++){
			Map map = (Map)list.get(i);
			className = SqlUtil.getString(map,"C_CLASS");
			item = SqlUtil.getString(map,"C_ITEM");
			value = SqlUtil.getString(map,"C_VALUE");
			parameters.put(className + "_" + item,value);
		}
		logger.info("系统参数初始化完毕");
	}
	
	@SuppressWarnings("rawtypes")
	private List cloneList(List list){
		List l = new ArrayList();
		for(int i=0;i<list.size();i++){
			l.add(list.get(i));
		}
		return l;
	}
	@SuppressWarnings("rawtypes")
	private Map cloneMap(Map map){
		TreeMap t = new TreeMap();
		Iterator it = map.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			t.put(key,map.get(key));
		}
		return t;
	}
	
	@SuppressWarnings("rawtypes")
	public List mapToList(Map map){
		
		return null;
	}
	
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Returns the live dictionary rather than a copy.
	 */
	public Map getDic(){
		return comDic;
	}
	
	/**
	 * Passes the current time in milliseconds as a string as the first argument of
	 * backService.execute, and logs the request and the reply decoded with charset.
	 */
	private byte[] callTuxedo(String servicename, String functionno, String cmd) throws Exception{
		logger.info("准备发起tuxedo调用：" + servicename + ",functionno=" + functionno + ",cmd=[" + cmd + "]");
		long l1 = System.currentTimeMillis();
		byte[] result = backService.execute(String.valueOf(System.currentTimeMillis()), servicename, cmd);
		l1 = System.currentTimeMillis() - l1;
		logger.info("tuxedo调用返回数据：[" + new String(result, this.charset) + "]");
		// Calls taking more than 1000 ms log the request and reply again as a warning.
		if(l1>1000){
			logger.warn("tuxedo调用发生性能问题：耗时" + l1 );
			String logcontent = "["+cmd+"],[" + new String(result,this.charset) + "]";
			// When the combined text exceeds 3000 bytes in the default encoding, only its first
			// 1500 characters are logged.
			if(logcontent.getBytes().length > 3000){
				logcontent = logcontent.substring(0, Math.min(1500, logcontent.length()));
			}
			logger.warn("tuxedo调用内容：" + logcontent);
		}
		return result;
	}
}
