/*
 * Declares the app's HTTP endpoints under /abpro/ for Retrofit, which turns each annotated method
 * into a request and returns a Call that the caller then runs. The fragments here run them with
 * enqueue, on an instance built by ApiHttp.getInstance().getApi().create(SystemApi.class). Most
 * calls are GET with every value in the query string, and the body is parsed into the Response
 * type named in the Call. Callers identify themselves with either a token or a key, and the
 * catalog and cart calls also pass an appname. The two calls that send passwords post form fields,
 * while registration, ordering and requests post multipart maps.
 */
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

	/**
	 * Sends the invitee phone and a numeric role as query parameters next to the caller's token.
	 */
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

	/**
	 * Takes the same parameters as getFilters below, so a count and the matching filter list can
	 * be asked for with one set of values; min_cost and max_cost are primitive ints and so are
	 * always sent, even when zero.
	 */
	@GET("/abpro/get_filter_count/")
	Call<ResponseFilterCount> getFilterCount(@Query("token") String token,
											 @Query("cat") long cat,
											 @Query("appname") String appname,
											 @Query("max_cost") int max_cost,
											 @Query("min_cost") int min_cost,
											 @Query("o") String o);

	@GET("/abpro/get_filter/")
	Call<ResponseFilters> getFilters(@Query("token") String token,
									 @Query("cat") long cat,
									 @Query("appname") String appname,
									 @Query("max_cost") int max_cost,
									 @Query("min_cost") int min_cost,
									 @Query("o") String o);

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

	/**
	 * Paged product list for one category; TabCatalogFragment starts page at 1 and asks for each
	 * further page by incrementing it.
	 */
	@GET("/abpro/get_tab_products/")
	Call<ResponseProducts> getTabProducts(@Query("token") String token,
										  @Query("appname") String appname,
										  @Query("cat") long cat,
										  @Query("page") int page);

	@GET("/abpro/is_can_order/")
	Call<ResponseStatus> isCanOrder(@Query("token") String token,
									@Query("appname") String appname);

	@GET("/abpro/cancel_wait_order/")
	Call<ResponseStatus> cancelWaitOrder(@Query("token") String token,
										 @Query("order_id") long order_id);

	@GET("/abpro/get_wait_orders/")
	Call<ResponseWaitOrders> getWaitOrders(@Query("token") String token);

	/**
	 * Identified by key rather than token, unlike the order list calls above.
	 */
	@GET("/abpro/get_info_order/")
	Call<ResponseInfoOrder> getInfoOrder(@Query("key") String key,
										 @Query("appname") String appname);

	@GET("/abpro/get_sizes_product_buy/")
	Call<ResponseSizesBuy> getSizesBuy(@Query("token") String token,
									   @Query("product") long product);

	/**
	 * All sizes go as one string query parameter, whose format the caller builds.
	 */
	@GET("/abpro/set_sizes/")
	Call<ResponseStatus> setSizes(@Query("token") String token,
								  @Query("product") long product,
								  @Query("sizes") String sizes);

	/**
	 * The add, del and clear calls take a size id, while clear_all, minus_one, plus_one and info
	 * take a product id; all of them answer with ResponseBuyProduct.
	 */
	@GET("/abpro/buy_product_add/")
	Call<ResponseBuyProduct> addBuyProduct(@Query("token") String token,
										   @Query("size") long size,
										   @Query("appname") String appname);

	@GET("/abpro/buy_product_del/")
	Call<ResponseBuyProduct> delBuyProduct(@Query("token") String token,
										   @Query("size") long size,
										   @Query("appname") String appname);

	@GET("/abpro/buy_product_clear/")
	Call<ResponseBuyProduct> clearBuyProduct(@Query("token") String token,
											 @Query("size") long size,
											 @Query("appname") String appname);

	@GET("/abpro/buy_product_clear_all/")
	Call<ResponseBuyProduct> clearAllBuyProduct(@Query("token") String token,
												@Query("product") long product,
												@Query("appname") String appname);

	@GET("/abpro/buy_product_minus_one/")
	Call<ResponseBuyProduct> minusOneBuyProduct(@Query("token") String token,
												@Query("product") long product,
												@Query("appname") String appname);

	@GET("/abpro/buy_product_plus_one/")
	Call<ResponseBuyProduct> plusOneBuyProduct(@Query("token") String token,
											   @Query("product") long product,
											   @Query("appname") String appname);

	@GET("/abpro/buy_product_info/")
	Call<ResponseBuyProduct> getBuyProductInfo(@Query("token") String token,
											   @Query("product") long product,
											   @Query("appname") String appname);

	/**
	 * Sets the count for the cart entry named by price, together with token and appname.
	 */
	@GET("/abpro/cart_change_count/")
	Call<ResponseChangeCountCart> changeCountCart(@Query("token") String token,
												  @Query("price") long price,
												  @Query("count") int count,
												  @Query("appname") String appname);

	@GET("/abpro/cart_total/")
	Call<ResponseCartTotal> getCartTotal(@Query("token") String token,
										 @Query("appname") String appname);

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

	/**
	 * Order, sort and cost filter are passed as strings and page as an int, alongside the category
	 * and appname.
	 */
	@GET("/abpro/cat_prods_catalog/")
	Call<ResponseProducts> getProdsCatCatalog(@Query("token") String token,
											  @Query("cat") long cat,
											  @Query("o") String o,
											  @Query("sort") String sort,
											  @Query("cost") String cost,
											  @Query("page") int page,
											  @Query("appname") String appname);

	@GET("/abpro/products_list/")
	Call<ResponseProducts> getProducts(@Query("token") String token,
									   @Query("cat") long cat,
									   @Query("appname") String appname);

	/**
	 * Checks a super key and a catalog key together and needs no token.
	 */
	@GET("/abpro/check_keys/")
	Call<ResponseKeys> checkKeys(@Query("super_key") String super_key,
								 @Query("catalog_key") String catalog_key);

	@GET("/abpro/update-device/")
	Call<ResponseStatus> updateDevice(@Query("key") String key,
									  @Query("guid") String guid,
									  @Query("token") String token);

	/**
	 * The user profile calls below are keyed by key, not token.
	 */
	@GET("/abpro/user/get")
	Call<ResponseUser> getUser(@Query("key") String key);

	@GET("/abpro/user/change_name")
	Call<ResponseStatus> changeName(@Query("key") String key,
									@Query("name") String name);

	@GET("/abpro/user/change_phone")
	Call<ResponseStatus> changePhone(@Query("key") String key,
									 @Query("phone") String phone);

	@GET("/abpro/user/change_pay_score")
	Call<ResponseStatus> changeScore(@Query("key") String key,
									 @Query("score") String score);

	/**
	 * Both passwords travel as form fields in the POST body; only the key is in the query string.
	 */
	@POST("/abpro/user/change_pass")
	@FormUrlEncoded
	Call<ResponseStatus> changePass(@Query("key") String key,
									@Field("old_pass") String old_pass,
									@Field("new_pass") String new_pass);

	@GET("/abpro/oauth/get-vk-app/")
	Call<ResponseApp> getVkApp(@Query("key") String key);

	@GET("/abpro/oauth/get-ok-app/")
	Call<ResponseApp> getOkApp(@Query("key") String key);

	@GET("/abpro/order_detail/")
	Call<ResponseOrderDetail> orderDetail(@Query("token") String token,
										  @Query("order") long order,
										  @Query("appname") String appname);

	@GET("/abpro/package_detail/")
	Call<ResponsePackageDetail> packageDetail(@Query("token") String token,
											  @Query("track_id") String track_id);

	@GET("/abpro/push-status/")
	Call<ResponseStatus> pushStatus(@Query("key") String key,
									@Query("guid") String guid,
									@Query("status") int status);

	/**
	 * Java can't name a parameter class, so qrClass carries the query parameter named class.
	 */
	@GET("/abpro/qr_code_event/")
	Call<ResponseQRCode> setQRCode(@Query("token") String token,
								   @Query("class") int qrClass,
								   @Query("value") String value);

	@GET("/abpro/cat_catalog/")
	Call<ResponseCats> getCatCatalog(@Query("token") String token,
									 @Query("cat") long cat,
									 @Query("appname") String appname);

	@GET("/abpro/get_tree_by_catalog/")
	Call<ResponseTree> getTreeByCatalog(@Query("token") String token,
										@Query("cat") long cat,
										@Query("appname") String appname);

	@GET("/abpro/get_sizes/")
	Call<ResponseSizes> getSizes(@Query("token") String token,
								 @Query("product") long product);

	/**
	 * VendorsFragment calls this with its super key to fill the vendor list.
	 */
	@GET("/abpro/get_vendors/")
	Call<ResponseVendors> getVendors(@Query("key") String key);

	/**
	 * Trades the key and a vendor id for a token and login, which VendorsFragment passes to its
	 * host activity.
	 */
	@GET("/abpro/get_vendor_token/")
	Call<ResponseVendorToken> getVendorToken(@Query("key") String key,
											 @Query("vendor") long vendor);

	@GET("/abpro/product/")
	Call<ResponseProduct> getProduct(@Query("token") String token,
									 @Query("product") long product,
									 @Query("appname") String appname);

	@POST("/abpro/register")
	@Multipart
	Call<ResponseStatus> register(@Query("key") String key, @PartMap Map<String, String> fields);

	@POST("/abpro/send_order/")
	@Multipart
	Call<ResponseCreateOrder> createOrder(@Query("key") String key, @PartMap Map<String, String> fields);

	@POST("/abpro/request")
	@Multipart
	Call<ResponseStatus> request(@Query("key") String key,
								 @PartMap Map<String, String> need);

	@GET("/abpro/password")
	Call<ResponseStatus> password(@Query("key") String key,
								  @Query("email") String email);

	/**
	 * The VK and OK variants have the same parameters except app_id, which is an int here and a
	 * long in sendOkOauthToken.
	 */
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

	/**
	 * Sends a product id and an int status with the token.
	 */
	@GET("/abpro/product_status/")
	Call<ResponseStatus> setProductStatus(@Query("token") String token, @Query("product") long product, @Query("status") int status);
}
