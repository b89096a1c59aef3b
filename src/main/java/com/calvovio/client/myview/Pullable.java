package com.calvovio.client.myview;

/**
 * 继承该接口的ListView/ScrollView/GridView/WebView...
 * 都可以实现下拉刷新和上拉加载功能
 *		 用于判断是否能下拉和上拉
 */
public interface Pullable {
	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 * 
	 * @return true如果可以下拉否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 * 
	 * @return true如果可以上拉否则返回false
	 */
	boolean canPullUp();
}
