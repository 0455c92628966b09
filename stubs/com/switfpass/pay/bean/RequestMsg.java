// Stand-in for the payment SDK's RequestMsg: holds what NorraVia sets.
package com.switfpass.pay.bean;

public class RequestMsg {
	private String tokenId;
	private String tradeType;
	private String appId;

	public void setTokenId(String tokenId) { this.tokenId = tokenId; }
	public void setTradeType(String tradeType) { this.tradeType = tradeType; }
	public void setAppId(String appId) { this.appId = appId; }

	@Override
	public String toString() {
		return "tradeType=" + tradeType + " appId=" + appId + " tokenId=" + tokenId;
	}
}
