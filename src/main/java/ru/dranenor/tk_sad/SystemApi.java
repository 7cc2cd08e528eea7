package ru.dranenor.tk_sad;

import java.util.Map;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Query;

public interface SystemApi {

	@GET("/abpro/agent_invite/")
	Call<ResponseInvite> getAgentInvite(
			@Query("token")			String token,
			@Query("phone")			String phone,
			@Query("role")			int role);

	@POST("/abpro/auth")
	@FormUrlEncoded
	Call<ResponseAuth> auth(
			@Query("login")			String login,
			@Field("password")		String password,
			@Query("key")			String key);

	@GET("/abpro/get_filter_count/")
	Call<ResponseFilterCount> getFilterCount(@Query("token") String text,
											 @Query("cat") long text2,
											 @Query("appname") String text3,
											 @Query("max_cost") int max_cost,
											 @Query("min_cost") int min_cost,
											 @Query("o") String text4);

	@GET("/abpro/get_filter/")
	Call<ResponseFilters> getFilters(@Query("token") String text,
									 @Query("cat") long text2,
									 @Query("appname") String text3,
									 @Query("max_cost") int max_cost,
									 @Query("min_cost") int min_cost,
									 @Query("o") String text4);

	@GET("/abpro/cart_info/")
	Call<ResponseCartProducts> getCartInfo(@Query("token") String token,
										   @Query("appname") String appname);

	@GET("/abpro/cart_info_detail/")
	Call<ResponseCartProducts> getCartInfoDetail(@Query("token") String token,
												 @Query("appname") String appname);

	@GET("/abpro/get_my_orders/")
	Call<ResponseOrders> getMyOrders(@Query("token") String token);

	@GET("/abpro/get_my_packages/")
	Call<ResponsePackages> getMyPackages(@Query("token") String token);

	@GET("/abpro/get_tab_products/")
	Call<ResponseProducts> getTabProducts(@Query("token") String text,
										  @Query("appname") String text2,
										  @Query("cat") long text3,
										  @Query("page") int text4);

	@GET("/abpro/is_can_order/")
	Call<ResponseStatus> isCanOrder(@Query("token") String text,
									@Query("appname") String text2);

	@GET("/abpro/cancel_wait_order/")
	Call<ResponseStatus> cancelWaitOrder(@Query("token") String text,
										 @Query("order_id") long text2);

	@GET("/abpro/get_wait_orders/")
	Call<ResponseWaitOrders> getWaitOrders(@Query("token") String text);

	@GET("/abpro/get_info_order/")
	Call<ResponseInfoOrder> getInfoOrder(@Query("key") String text,
										 @Query("appname") String text2);

	@GET("/abpro/get_sizes_product_buy/")
	Call<ResponseSizesBuy> getSizesBuy(@Query("token") String text,
									   @Query("product") long text2);

	@GET("/abpro/set_sizes/")
	Call<ResponseStatus> setSizes(@Query("token") String text,
								  @Query("product") long text2,
								  @Query("sizes") String text3);

	@GET("/abpro/buy_product_add/")
	Call<ResponseBuyProduct> addBuyProduct(@Query("token") String text,
										   @Query("size") long text2,
										   @Query("appname") String text3);

	@GET("/abpro/buy_product_del/")
	Call<ResponseBuyProduct> delBuyProduct(@Query("token") String text,
										   @Query("size") long text2,
										   @Query("appname") String text3);

	@GET("/abpro/buy_product_clear/")
	Call<ResponseBuyProduct> clearBuyProduct(@Query("token") String text,
											 @Query("size") long text2,
											 @Query("appname") String text3);

	@GET("/abpro/buy_product_clear_all/")
	Call<ResponseBuyProduct> clearAllBuyProduct(@Query("token") String text,
												@Query("product") long text2,
												@Query("appname") String text3);

	@GET("/abpro/buy_product_minus_one/")
	Call<ResponseBuyProduct> minusOneBuyProduct(@Query("token") String text,
												@Query("product") long text2,
												@Query("appname") String text3);

	@GET("/abpro/buy_product_plus_one/")
	Call<ResponseBuyProduct> plusOneBuyProduct(@Query("token") String text,
											   @Query("product") long text2,
											   @Query("appname") String text3);

	@GET("/abpro/buy_product_info/")
	Call<ResponseBuyProduct> getBuyProductInfo(@Query("token") String text,
											   @Query("product") long text2,
											   @Query("appname") String text3);

	@GET("/abpro/cart_change_count/")
	Call<ResponseChangeCountCart> changeCountCart(@Query("token") String text,
												  @Query("price") long text2,
												  @Query("count") int text3,
												  @Query("appname") String text4);

	@GET("/abpro/cart_total/")
	Call<ResponseCartTotal> getCartTotal(@Query("token") String text,
										 @Query("appname") String text2);

	@GET("/abpro/cats_list/")
	Call<ResponseCats> getCats(@Query("token") String token);

	@GET("/abpro/guest_password/")
	Call<ResponsePassword> getGuestPassword(@Query("token") String token);

	@GET("/abpro/guest_index/")
	Call<ResponseMenu> getCatsProducts(@Query("token") String token,
									   @Query("appname") String appname);

	@GET("/abpro/get_orders/")
	Call<ResponseOrders> getOrders(@Query("token") String token);

	@GET("/abpro/get_reviews/")
	Call<ResponseReviews> getReviews(@Query("token") String token);

	@GET("/abpro/cat_prods_catalog/")
	Call<ResponseProducts> getProdsCatCatalog(@Query("token") String text,
											  @Query("cat") long text2,
											  @Query("o") String text3,
											  @Query("sort") String text4,
											  @Query("cost") String text5,
											  @Query("page") int text6,
											  @Query("appname") String text7);

	@GET("/abpro/products_list/")
	Call<ResponseProducts> getProducts(@Query("token") String token,
									   @Query("cat") long cat,
									   @Query("appname") String appname);

	@GET("/abpro/check_keys/")
	Call<ResponseKeys> checkKeys(@Query("super_key") String text,
								 @Query("catalog_key") String text2);

	@GET("/abpro/update-device/")
	Call<ResponseStatus> updateDevice(@Query("key") String text,
									  @Query("guid") String text2,
									  @Query("token") String text3);

	@GET("/abpro/user/get")
	Call<ResponseUser> getUser(@Query("key") String text);

	@GET("/abpro/user/change_name")
	Call<ResponseStatus> changeName(@Query("key") String text,
									@Query("name") String text2);

	@GET("/abpro/user/change_phone")
	Call<ResponseStatus> changePhone(@Query("key") String text,
									 @Query("phone") String text2);

	@GET("/abpro/user/change_pay_score")
	Call<ResponseStatus> changeScore(@Query("key") String text,
									 @Query("score") String text2);

	@POST("/abpro/user/change_pass")
	@FormUrlEncoded
	Call<ResponseStatus> changePass(@Query("key") String text,
									@Field("old_pass") String text2,
									@Field("new_pass") String text3);

	@GET("/abpro/oauth/get-vk-app/")
	Call<ResponseApp> getVkApp(@Query("key") String text);

	@GET("/abpro/oauth/get-ok-app/")
	Call<ResponseApp> getOkApp(@Query("key") String text);

	@GET("/abpro/order_detail/")
	Call<ResponseOrderDetail> orderDetail(@Query("token") String text,
										  @Query("order") long text2,
										  @Query("appname") String text3);

	@GET("/abpro/package_detail/")
	Call<ResponsePackageDetail> packageDetail(@Query("token") String text,
											  @Query("track_id") String text2);

	@GET("/abpro/push-status/")
	Call<ResponseStatus> pushStatus(@Query("key") String text,
									@Query("guid") String text2,
									@Query("status") int text3);

	@GET("/abpro/qr_code_event/")
	Call<ResponseQRCode> setQRCode(@Query("token") String text,
								   @Query("class") int text2,
								   @Query("value") String text3);

	@GET("/abpro/cat_catalog/")
	Call<ResponseCats> getCatCatalog(@Query("token") String text,
									 @Query("cat") long text2,
									 @Query("appname") String text3);

	@GET("/abpro/get_tree_by_catalog/")
	Call<ResponseTree> getTreeByCatalog(@Query("token") String text,
										@Query("cat") long text2,
										@Query("appname") String text3);

	@GET("/abpro/get_sizes/")
	Call<ResponseSizes> getSizes(@Query("token") String text,
								 @Query("product") long text2);

	@GET("/abpro/get_vendors/")
	Call<ResponseVendors> getVendors(@Query("key") String text);

	@GET("/abpro/get_vendor_token/")
	Call<ResponseVendorToken> getVendorToken(@Query("key") String text,
											 @Query("vendor") long text2);

	@GET("/abpro/product/")
	Call<ResponseProduct> getProduct(@Query("token") String text,
									 @Query("product") long text2,
									 @Query("appname") String text3);

	@POST("/abpro/register")
	@Multipart
	Call<ResponseStatus> register(@Query("key") String text, @PartMap Map<String, String> text2);

	@POST("/abpro/send_order/")
	@Multipart
	Call<ResponseCreateOrder> createOrder(@Query("key") String text, @PartMap Map<String, String> text2);

	@POST("/abpro/request")
	@Multipart
	Call<ResponseStatus> request(@Query("key") String text,
								 @PartMap Map<String, String> need);

	@GET("/abpro/password")
	Call<ResponseStatus> password(@Query("key") String text,
								  @Query("email") String email);

	@GET("/abpro/oauth/vk-token/")
	Call<ResponseStatus> sendVkOauthToken(@Query("key") String key,
										  @Query("oauth_token") String token,
										  @Query("user_id") String user_id,
										  @Query("email") String email,
										  @Query("app_id") int app_id);

	@GET("/abpro/oauth/ok-token/")
	Call<ResponseStatus> sendOkOauthToken(@Query("key") String key,
										  @Query("oauth_token") String token,
										  @Query("user_id") String user_id,
										  @Query("email") String email,
										  @Query("app_id") long app_id);

	@GET("/abpro/product_status/")
	Call<ResponseStatus> setProductStatus(@Query("token") String token, @Query("product") long product, @Query("status") int status);
}
