package cn.melvoza.soa.api.message;

import cn.melvoza.soa.api.model.EmailObject;
import cn.melvoza.soa.api.model.SmsObject;
import cn.melvoza.util.BaseException;

/**
 * Both methods report failure only through BaseException and return nothing on success.
 */
public interface MessageService{
	
	/**
	 * 发送短信息
	 * 
	 * @param smsObject
	 * @throws BaseException
	 */
	void sendSms(SmsObject smsObject) throws BaseException;

	/**
	 * 发送邮件信息
	 * 
	 * @param emailObject
	 * @throws BaseException
	 */
	void sendEmail(EmailObject emailObject) throws BaseException;
}
