/*
 * Declares the fixed set of purchase result codes; their ordinals follow declaration order.
 */
package org.norvanex.cpp.billing;

enum PurchaseResultCode {
	PaySuccess,
	Paying,
	WaitPay,
	PayFail,
	RetoreSuccess,
	Retoring,
	RetoreFail,
	ProductNoExist,
	NotNetwork,
	NotSupport,
	Initing,
	RemoveAds,
	Other
};
