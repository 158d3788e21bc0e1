package org.norvanex.cpp.billing;

enum BillingState {
	Ready, // 当前Billing不处理任何商品状态
	queryConsuming, // 查询 一次性商品
	querySubscribing, // 查询 订阅商品
	Purchasing, // 当前拉起购买流程
	Retoring, // 当前拉起恢复流程
}
