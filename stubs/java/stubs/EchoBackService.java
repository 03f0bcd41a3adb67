package stubs;

import cn.melvoza.trade.util.BackService;

/**
 * Stand-in for the transaction back end that Tcomformat calls: an echo back end that answers each
 * request with its own content, encoded in the configured charset.
 */
public class EchoBackService implements BackService {
	private String charset;

	public void setCharset(String charset) {
		this.charset = charset;
	}

	@Override
	public byte[] execute(String utcTime, String serviceName, String in) throws Exception {
		return in.getBytes(charset);
	}
}
