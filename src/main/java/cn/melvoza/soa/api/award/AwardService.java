package cn.melvoza.soa.api.award;

import cn.melvoza.util.BaseException;

import java.util.Map;

/**
 * 现金体验券方法接口
 * 
 *
 */
public interface AwardService {
	/**
	 * 赠送体验券
	 * 
	 * @param param
	 *            Map 赠送参数
	 * 
	 * @throws BaseException
	 */
	public void addAward(Map param) throws BaseException;
	
}
