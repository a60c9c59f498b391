/*
 * Order holds one shop order and can be stored with Java serialization. getOrderFromJSONObject
 * first lets Gson fill every field from the JSON text by field name. It then rebuilds buyer,
 * seller, couponData, goodsList and refundList with the nested types' own factories and stores
 * them through the setters, replacing what Gson put there. The three int status fields are read
 * against the constant groups below. The getters and setters only read and write fields.
 */
package com.welvivik.cigar.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order implements Serializable {
    /**
     * Java serialization checks this value, so changing it makes Order instances stored earlier
     * unreadable.
     */
    private static final long serialVersionUID = 7287201168538738895L;
    //订单状态
    public static final int ORDER_STATE_ALL = -1;//全部订单
    public static final int ORDER_STATE_NOTPAY = 0;//待付款
    public static final int ORDER_STATE_CLOSED = 2;//已关闭
    public static final int ORDER_STATE_REFUND = 3;//退款中
    public static final int ORDER_STATE_REFUND_REJECT = 4;//拒绝退款
    public static final int ORDER_STATE_PAY = 5;//待发货
    public static final int ORDER_STATE_NOT_RECEIVE = 6;//待收货
    public static final int ORDER_STATE_FINISH = 7;//完成

    //支付状态
    public static final int PAY_STATE_NOTPAY = 0;//未支付
    public static final int PAY_STATE_PAYING = 1;//支付中
    public static final int PAY_STATE_PAY_SUCCESS = 2;//支付成功
    public static final int PAY_STATE_REFUND = 3;//退款
    public static final int PAY_STATE_REFUND_SUCCESS = 4;//退款成功

    //物流状态
    public static final int SHIPPING_STATE_NOTSEND = 0;//未发货
    public static final int SHIPPING_STATE_RECEIVE = 2;//已收货
    public static final int SHIPPING_STATE_NOTRECEIVE = 1;//未收货

    /**
     * JSON key names. The factory reads BUYER, SELLER, GOODSLIST and REFUNDLIST, while the coupon
     * is read under the literal key "couponData".
     */
    public static final String ORDER = "order";
    public static final String ID = "id";
    public static final String STATE = "state";
    public static final String ACTIONLIST = "actionlist";
    public static final String MONEY = "money";
    public static final String BUYER = "buyer";
    public static final String SELLER = "seller";
    public static final String GOODSLIST = "goodsList";
    public static final String REFUNDLIST = "refundList";

    private int id; //订单id
    private String sn; //订单号
    private int uid; //买家
    private int seller_uid; //卖家
    private String consignee; //收货人名字
    private String province; //省
    private String city; //市
    private String address; //地址
    private String zipcode; //邮政编码
    private String tel; //收货人电话
    private int pay_id; //支付方式id
    private String pay_name; //支付方式名称
    private int order_status; //订单状态
    private int pay_status; //支付状态
    private int shipping_status; //物流状态
    /**
     * Money amounts are kept as float, and each one stays 0 when its key is missing from the JSON.
     */
    private float pay_money; //用户支付的钱
    private float goods_amount; //商品总价
    private float pay_integral_money; //支付积分抵消的钱
    private float order_amount; //订单总价
    private String pay_note;
    private int pay_integral; //用户支付的积分
    private int pay_coupon;
    private int returnIntegral;
    private String postscript; //备注
    private float shipping_fee; //物流费用
    /**
     * The time fields are boxed Long, so they stay null when their key is absent. Unboxing one to
     * long in that case throws a NullPointerException.
     */
    private Long add_time; //创建时间
    private Long pay_time; //支付时间
    private Long shipping_time; //物流时间
    private Long confirm_time;
    private Long over_time;
    private String shipping_sn; //物流单号
    private String shipping_name; //物流名称
    private Relation buyer; //买家信息
    private Relation seller; //卖家信息
    /**
     * Starts as an empty list, so an Order made with new has a non-null goods list.
     */
    private ArrayList<Goods> goodsList = new ArrayList<Goods>(); //商品列表
    /**
     * Has no initializer. It stays null unless Gson sets it or the factory parses at least one
     * refund.
     */
    private ArrayList<Refund> refundList; //退款列表
    private Long serverTime;
    private int appraise_status; //是否评论
    private Card couponData;

    /**
     * Gson maps the whole object, including nested values, so this method only overrides nested
     * parts whose factories give a non-null result. A malformed field type makes Gson throw, and
     * the exception is not caught here. If Gson returns null, nothing else runs and null is
     * returned.
     */
    public static final Order getOrderFromJSONObject(
            final Gson gson, final JSONObject jsonObject) {
        Order order = gson.fromJson(jsonObject.toString(), Order.class);
        if (order != null) {
            // When the buyer factory returns null, the buyer Gson already set is kept rather than
            // cleared. The seller and coupon branches below work the same way.
            JSONObject buyer = jsonObject.optJSONObject(BUYER);
            if (buyer != null) {
                Relation user = Relation.getUserFromJSONObject(
                        gson, buyer);
                if (user != null) {
                    order.setBuyer(user);
                }
            }
            JSONObject seller = jsonObject.optJSONObject(SELLER);
            if (seller != null) {
                Relation user = Relation.getUserFromJSONObject(
                        gson, seller);
                if (user != null) {
                    order.setSeller(user);
                }
            }
            JSONObject couponData = jsonObject.optJSONObject("couponData");
            if (couponData != null) {
                Card carditem = Card.getCardFromJSONObject(
                        gson, couponData);
                if (carditem != null) {
                    order.setCouponData(carditem);
                }
            }
            JSONArray goodsList = jsonObject.optJSONArray(GOODSLIST);
            if (goodsList != null) {
                // The list Gson built is always replaced whenever the key holds an array. Elements
                // that are not objects, or that the Goods factory rejects, are dropped. For
                // example, [{...}, null, {...}] gives two goods, and an empty array gives an empty
                // list.
                order.setGoodsList(new ArrayList<Goods>());
                for (int i = 0; i < goodsList.length(); i++) {
                    JSONObject obj = goodsList.optJSONObject(i);
                    if (obj != null) {
                        Goods userAddress = Goods.getGoodsFromJSONObject(
                                gson, obj);
                        if (userAddress != null) {
                            order.getGoodsList().add(userAddress);
                        }
                    }
                }
            }
            JSONArray refundLst = jsonObject.optJSONArray(REFUNDLIST);
            if (refundLst != null) {
                // The new list is created and attached only when the first refund parses. So an
                // empty array, or one whose elements all fail to parse, leaves in place whatever
                // refundList Gson set from the same key.
                ArrayList<Refund> refunds = null;
                for (int i = 0; i < refundLst.length(); i++) {
                    JSONObject obj = refundLst.optJSONObject(i);
                    if (obj != null) {
                        Refund refund = Refund.getRefundgFromJSONObject(
                                gson, obj);
                        if (refund != null) {
                            if (refunds == null) {
                                refunds = new ArrayList<Refund>();
                                order.setRefundList(refunds);
                            }
                            // The getter returns the same list that was just attached, so this
                            // appends to refunds.
                            order.getRefundList().add(refund);
                        }
                    }
                }
            }

        }
        return order;
    }

    public Long getAdd_time() {
        return add_time;
    }

    public String getAddress() {
        return address;
    }

    public int getAppraise_status() {
        return appraise_status;
    }

    public Relation getBuyer() {
        return buyer;
    }

    public String getCity() {
        return city;
    }

    public Long getConfirm_time() {
        return confirm_time;
    }

    public String getConsignee() {
        return consignee;
    }

    public Card getCouponData() {
        return couponData;
    }

    /**
     * Returns the live list, so a caller adding or removing goods changes this order.
     */
    public ArrayList<Goods> getGoodsList() {
        return goodsList;
    }

    public float getGoods_amount() {
        return goods_amount;
    }

    public int getId() {
        return id;
    }

    public float getOrder_amount() {
        return order_amount;
    }

    public int getOrder_status() {
        return order_status;
    }

    public Long getOver_time() {
        return over_time;
    }

    public int getPay_coupon() {
        return pay_coupon;
    }

    public int getPay_id() {
        return pay_id;
    }

    public int getPay_integral() {
        return pay_integral;
    }

    public float getPay_integral_money() {
        return pay_integral_money;
    }

    public float getPay_money() {
        return pay_money;
    }

    public String getPay_name() {
        return pay_name;
    }

    public String getPay_note() {
        return pay_note;
    }

    public int getPay_status() {
        return pay_status;
    }

    public Long getPay_time() {
        return pay_time;
    }

    public String getPostscript() {
        return postscript;
    }

    public String getProvince() {
        return province;
    }

    /**
     * May return null; see the refundList field.
     */
    public ArrayList<Refund> getRefundList() {
        return refundList;
    }

    public int getReturnIntegral() {
        return returnIntegral;
    }

    public Relation getSeller() {
        return seller;
    }

    public int getSeller_uid() {
        return seller_uid;
    }

    public Long getServerTime() {
        return serverTime;
    }

    public float getShipping_fee() {
        return shipping_fee;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getShipping_sn() {
        return shipping_sn;
    }

    public int getShipping_status() {
        return shipping_status;
    }

    public Long getShipping_time() {
        return shipping_time;
    }

    public String getSn() {
        return sn;
    }

    public String getTel() {
        return tel;
    }

    public int getUid() {
        return uid;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAdd_time(Long add_time) {
        this.add_time = add_time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppraise_status(int appraise_status) {
        this.appraise_status = appraise_status;
    }

    public void setBuyer(Relation buyer) {
        this.buyer = buyer;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConfirm_time(Long confirm_time) {
        this.confirm_time = confirm_time;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setCouponData(Card couponData) {
        this.couponData = couponData;
    }

    /**
     * Accepts null, after which getGoodsList also returns null.
     */
    public void setGoodsList(ArrayList<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public void setGoods_amount(float goods_amount) {
        this.goods_amount = goods_amount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder_amount(float order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public void setOver_time(Long over_time) {
        this.over_time = over_time;
    }

    public void setPay_coupon(int pay_coupon) {
        this.pay_coupon = pay_coupon;
    }

    public void setPay_id(int pay_id) {
        this.pay_id = pay_id;
    }

    public void setPay_integral(int pay_integral) {
        this.pay_integral = pay_integral;
    }

    public void setPay_integral_money(float pay_integral_money) {
        this.pay_integral_money = pay_integral_money;
    }

    public void setPay_money(float pay_money) {
        this.pay_money = pay_money;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public void setPay_note(String pay_note) {
        this.pay_note = pay_note;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public void setPay_time(Long pay_time) {
        this.pay_time = pay_time;
    }

    public void setPostscript(String postscript) {
        this.postscript = postscript;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRefundList(ArrayList<Refund> refundList) {
        this.refundList = refundList;
    }

    public void setReturnIntegral(int returnIntegral) {
        this.returnIntegral = returnIntegral;
    }

    public void setSeller(Relation seller) {
        this.seller = seller;
    }

    public void setSeller_uid(int seller_uid) {
        this.seller_uid = seller_uid;
    }

    public void setServerTime(Long serverTime) {
        this.serverTime = serverTime;
    }

    public void setShipping_fee(float shipping_fee) {
        this.shipping_fee = shipping_fee;
    }

    public void setShipping_name(String shipping_name) {
        this.shipping_name = shipping_name;
    }

    public void setShipping_sn(String shipping_sn) {
        this.shipping_sn = shipping_sn;
    }

    public void setShipping_status(int shipping_status) {
        this.shipping_status = shipping_status;
    }

    public void setShipping_time(Long shipping_time) {
        this.shipping_time = shipping_time;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
