package cn.melvoza.soa.api.forex;

import cn.melvoza.util.BaseException;

import java.util.List;
import java.util.Map;

/**
 * Each FXSE method has an FXSA counterpart with the same parameters and return type. The raw Map
 * and List shapes are left to the implementation. The deprecated make-up methods take no input and
 * declare no checked exception.
 */
public interface IndividualForexService {

	/**
	 * 查询个人款项转汇的基本情况
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doQueryIndividualFXSEQuota(Map params) throws BaseException;

	/**
	 * 添加个人购汇的留存人民币款项
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doAddLimitedIndividualFXSEInfo(Map params) throws BaseException;

	/**
	 * 添加个人购汇的不限额交易记录
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doAddUnLimitedIndividualFXSEInfo(Map params)
			throws BaseException;

	/**
	 * 查询个人购汇记录
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doQueryIndividualFXSEInfo(Map params) throws BaseException;

	/**
	 * 删除个人购汇记录
	 * 
	 * @param params
	 * @throws BaseException
	 */
	public void doDeleteIndividualFXSEInfo(Map params) throws BaseException;

	/**
	 * 购汇型补录非实时交易类型（corb,fimpexp,fimpcrd）
	 */
	@Deprecated
	public void doMakeUpOtherIndividualFXSEInfo();

	/**
	 * 购汇型补录实时交易类型（trad）
	 */
	@Deprecated
	public void doMakeUpIndividualTradeFXSEInfo();

	/**
	 * 查询个人售汇的基本情况
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doQueryIndividualFXSAQuota(Map params) throws BaseException;

	/**
	 * 添加个人售汇的留存人民币款项
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doAddLimitedIndividualFXSAInfo(Map params) throws BaseException;

	/**
	 * 添加个人售汇的不限额交易记录
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doAddUnLimitedIndividualFXSAInfo(Map params)
			throws BaseException;

	/**
	 * 查询个人售汇记录
	 * 
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doQueryIndividualFXSAInfo(Map params) throws BaseException;

	/**
	 * 删除个人售汇记录
	 * 
	 * @param params
	 * @throws BaseException
	 */
	public void doDeleteIndividualFXSAInfo(Map params) throws BaseException;

	/**
	 * 售汇型补录非实时交易类型（corb,fimpexp,fimpcrd）
	 */
	@Deprecated
	public void doMakeUpOtherIndividualFXSAInfo();

	/**
	 * 售汇补录实时交易类型（trad）
	 */
	@Deprecated
	public void doMakeUpIndividualTradeFXSAInfo();

	/**
	 * 
	 * @param params
	 * @throws BaseException
	 */
	public void doMakeUpSignStatus(Map<String, String> params) throws BaseException;

	/**
	 * 查询国家外汇管理局汇率数据
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	public List doQuerySafeExRate(Map<String, String> params) throws BaseException;
}
