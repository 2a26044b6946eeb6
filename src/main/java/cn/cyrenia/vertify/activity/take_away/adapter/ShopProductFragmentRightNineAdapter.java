/*
 * Feeds a pinned-header list in which each row shows two products side by side, taken in order
 * from one flat product list. A row index maps to product indexes row*columnCount and
 * row*columnCount+1, and getCount, getPinnedHeaderState, configurePinnedHeader and getView all
 * rely on that mapping. getView reuses recycled row views through a holder, so it sets every
 * visibility it touches on each bind, and later blocks override earlier ones. A category heading
 * appears on a row when its first product's category differs from the previous row's, and the
 * pinned header compares against the next row the same way. Taps on the add and reduce buttons go
 * to the listener together with the tapped product.
 */
package cn.cyrenia.vertify.activity.take_away.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.ckj11017712.R;
import cn.cyrenia.ckj11017712.YYGYContants;
import cn.cyrenia.mcd.util.FunctionPublic;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.mcd.vo.takeaway.TakeawayProductVo;
import cn.cyrenia.mcd.widget.PinnedHeaderListView.PinAdapter;
import cn.cyrenia.mcd.widget.RemoteImageView;
import cn.cyrenia.vertify.activity.take_away.ProductItemClickListener;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopProductFragmentRightNineAdapter extends PinAdapter {
    /**
     * States reported by getPinnedHeaderState: gone for positions before the list, visible when
     * the header stays in place, and pushed up when the next row starts a new category.
     */
    public final static int PINNED_HEADER_GONE = 0;
    public final static int PINNED_HEADER_VISIBLE = 1;
    public final static int PINNED_HEADER_PUSHED_UP = 2;
    /**
     * Products per row; every row-to-product mapping multiplies by it.
     */
    private int columnCount = 2;
    /**
     * Taken from the context in the constructor; every new row view is inflated with it.
     */
    private LayoutInflater inflater;
    private Context context;
    /**
     * Receives add and reduce taps. The handlers read this field when a button is tapped, not when
     * they are attached, so it has to be set before the user can tap a button.
     */
    private ProductItemClickListener listener;

    private ImageView headerImage;
    private RelativeLayout headerLayout;
    private ArrayList<TakeawayProductVo> products;

    private String label;

    /**
     * The product list is held by reference, not copied, so later changes to it show up in
     * getCount and getView the next time the list redraws.
     */
    public ShopProductFragmentRightNineAdapter(Context context, ImageView headerImage, RelativeLayout headerLayout, ArrayList<TakeawayProductVo> products, String label) {
        this.context = context;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.headerImage = headerImage;
        this.headerLayout = headerLayout;

        this.products = products;
        this.label = label;
    }

    /**
     * Replaces the listener for every add and reduce handler, including those already attached to
     * visible rows, because the handlers read the field on each tap.
     */
    public void setProductItemClickListener(ProductItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count is (size + 1) / columnCount, which rounds up for two columns. Five
        // products give (5 + 1) / 2 = 3 rows with one product in the last row, and four give 5 / 2
        // = 2 full rows. A null list gives no rows.
        return products == null ? 0 : (products.size() + 1) / columnCount;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // A negative position means no row is under the header, so the pinned header is hidden.
        if (position < 0) {
            return PINNED_HEADER_GONE;
        }

        // The first row always shows its category in the header.
        if (position == 0) {
            return PINNED_HEADER_VISIBLE;
        }

        // Compares this row's first product with the next row's first product; the last row has
        // no next row, so its header stays visible.
        if ((position + 1) * columnCount < products.size()
                && !TextUtils.equals(products.get(position * columnCount).getCategoryName(),
                products.get((position + 1) * columnCount).getCategoryName())) {
            // With five products in categories A, A, A, B, B, row 1 holds products 2 and 3. Row 2
            // starts with product 4 in category B, so row 1 returns pushed up.
            return PINNED_HEADER_PUSHED_UP;
        }

        // Reached when the next row keeps the same category or when this is the last row.
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // With no products there is nothing to name, so the header keeps whatever text it had.
        if (products.size() != 0) {

            // Position is a row index, so the row's first product sits at position*columnCount;
            // getItem here takes a product index, not a row index.
            TakeawayProductVo productVo = (TakeawayProductVo) getItem(position * columnCount);
            // A null entry in the list leaves the header text unchanged.
            if (productVo == null) {
                return;
            }

            // Only a TextView header gets text; any other header view is left as it is.
            if (header instanceof TextView) {
                ((TextView) header).setText(productVo.getCategoryName());
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes the flat product list, not rows, so a caller working from a row must multiply by
        // columnCount first, as configurePinnedHeader does. An index past the end throws
        // IndexOutOfBoundsException.
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Caches the views of one inflated row so a recycled row skips the findViewById lookups; it is
     * stored as the row view's tag. The item1 fields belong to the left product, the item2 fields
     * to the right one, and categoryHead to the heading above the row.
     */
    static class ProductRowHolder {
        TextView categoryHead;

        LinearLayout item1Root;
        ImageView item1Image;
        TextView item1Title;
        TextView item1Discount;
        TextView item1OriginalPrice;
        TextView item1SoldCount;
        TextView item1Count;
        TextView item1Price;
        ImageView item1AddButton;
        ImageView item1ReduceButton;
        LinearLayout item1DiscountLayout;
        LinearLayout item1AddLayout;
        TextView plusPrice1;
        LinearLayout plusLayout1;
        RemoteImageView plusImage1;
        TextView item1ChooseRegular;
        FrameLayout item1RegularFrame;
        TextView item1RegularCount;
        TextView item1Like;
        ImageView item1Hot1;
        ImageView item1Hot2;
        ImageView item1Hot3;
        TextView item1Msg;

        LinearLayout item2Root;
        ImageView item2Image;
        TextView item2Title;
        TextView item2Discount;
        TextView item2OriginalPrice;
        TextView item2SoldCount;
        TextView item2Count;
        TextView item2Price;
        ImageView item2AddButton;
        ImageView item2ReduceButton;
        LinearLayout item2DiscountLayout;
        LinearLayout item2AddLayout;
        TextView plusPrice2;
        LinearLayout plusLayout2;
        RemoteImageView plusImage2;
        TextView item2ChooseRegular;
        FrameLayout item2RegularFrame;
        TextView item2RegularCount;
        TextView item2Like;
        ImageView item2Hot1;
        ImageView item2Hot2;
        ImageView item2Hot3;
        TextView item2Msg;
        LinearLayout rowRoot;
        //标签
        ImageView item1Tag;
        ImageView item2Tag;
    }

    /**
     * 加号与减号交给 listener 增减这件商品
     */
    private void setCartButtons(ImageView addButton, ImageView reduceButton, final TakeawayProductVo productVo) {
        // Binding again replaces the previous handlers, so after recycling the buttons act on the
        // product now shown rather than the one bound before.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // productVo is the product captured for this slot when the row was bound.
                listener.onAddClick(productVo);
            }
        });
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReduceClick(productVo);
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductRowHolder holder = null;

        if (convertView == null) {
            // New rows are inflated without a parent. Every view the bind code touches is looked
            // up once here and kept in the holder.
            convertView = inflater.inflate(
                    R.layout.takeaway_shop_fragment_right_nine, null);
            holder = new ProductRowHolder();
            holder.item1Image = (ImageView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_head);
            holder.item1Title = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_tv_title);
            holder.item1Discount = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item1_tv_discount);
            holder.item1OriginalPrice = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item1_tv_originalprice);
            holder.item1SoldCount = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item1_tv_soldcount);
            holder.item1Count = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_tv_count);
            holder.item1Price = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item1_tv_price);
            holder.item1AddButton = (ImageView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_add);
            holder.item1ReduceButton = (ImageView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_reduce);
            holder.item1DiscountLayout = (LinearLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_ll_discount);
            holder.item1Root = (LinearLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1);
            holder.item1AddLayout = (LinearLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_ll_add);
            holder.item1Tag = (ImageView) convertView.findViewById(R.id.takeaway_shop_fragment_ninelist_item1_iv_tag);
            holder.item1ChooseRegular = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_tv_choseregular);
            holder.item1RegularFrame = (FrameLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_fl_choseregular);
            holder.item1RegularCount = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item1_tv_regularcount);

            holder.item1Like = (TextView) convertView.findViewById(R.id.takeaway_product_item1_tv_like);
            holder.item1Hot1 = (ImageView) convertView.findViewById(R.id.takeaway_product_item1_iv_hot1);
            holder.item1Hot2 = (ImageView) convertView.findViewById(R.id.takeaway_product_item1_iv_hot2);
            holder.item1Hot3 = (ImageView) convertView.findViewById(R.id.takeaway_product_item1_iv_hot3);
            holder.item1Msg = (TextView) convertView.findViewById(R.id.takeaway_shop_fragment_rightlist_item1_tv_msg);

            holder.plusLayout1 = (LinearLayout) convertView.findViewById(R.id.plus_ll);
            holder.plusPrice1 = (TextView) convertView.findViewById(R.id.plus_price);
            holder.plusImage1 = (RemoteImageView) convertView.findViewById(R.id.plus_img);
            holder.plusLayout2 = (LinearLayout) convertView.findViewById(R.id.plus_ll2);
            holder.plusPrice2 = (TextView) convertView.findViewById(R.id.plus_price2);
            holder.plusImage2 = (RemoteImageView) convertView.findViewById(R.id.plus_img2);

            holder.item2Image = (ImageView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_iv_head);
            holder.item2Title = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_tv_title);
            holder.item2Discount = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item2_tv_discount);
            holder.item2OriginalPrice = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item2_tv_originalprice);
            holder.item2SoldCount = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item2_tv_soldcount);
            holder.item2Count = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_tv_count);
            holder.item2Price = (TextView) convertView
                    .findViewById(R.id.takeaway_product_item2_tv_price);
            holder.item2AddButton = (ImageView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_iv_add);
            holder.item2ReduceButton = (ImageView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_iv_reduce);
            holder.item2DiscountLayout = (LinearLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_ll_discount);
            holder.item2Root = (LinearLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2);
            holder.item2AddLayout = (LinearLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_ll_add);
            holder.item2Tag = (ImageView) convertView.findViewById(R.id.takeaway_shop_fragment_ninelist_item2_iv_tag);
            holder.item2ChooseRegular = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_tv_choseregular);
            holder.item2RegularFrame = (FrameLayout) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_fl_choseregular);
            holder.item2RegularCount = (TextView) convertView
                    .findViewById(R.id.takeaway_shop_fragment_ninelist_item2_tv_regularcount);
            holder.item2Like = (TextView) convertView.findViewById(R.id.takeaway_product_item2_tv_like);
            holder.item2Hot1 = (ImageView) convertView.findViewById(R.id.takeaway_product_item1_iv_hot21);
            holder.item2Hot2 = (ImageView) convertView.findViewById(R.id.takeaway_product_item1_iv_hot22);
            holder.item2Hot3 = (ImageView) convertView.findViewById(R.id.takeaway_product_item1_iv_hot23);
            holder.item2Msg = (TextView) convertView.findViewById(R.id.takeaway_shop_fragment_rightlist_item2_tv_msg);

            holder.rowRoot = (LinearLayout) convertView.findViewById(R.id.takeaway_shop_fragment_ninelist_item_rel_root);
            holder.categoryHead = (TextView) convertView.findViewById(R.id.takeaway_shop_fragment_rightlist_item_tv_head);
            // The holder is stored on the row so the else branch can fetch it when this view comes
            // back as convertView.
            convertView.setTag(holder);
        } else {
            holder = (ProductRowHolder) convertView.getTag();
        }

        // The number of products in this row: a full row when the next row still starts inside the
        // list, otherwise whatever remains. With five products, row 1 has (1 + 1) * 2 = 4 < 5,
        // giving 2, and row 2 has 6 >= 5, giving 5 - 4 = 1. With four products, row 1 has 4 >= 4,
        // giving 4 - 2 = 2.
        int itemCount = 0;
        if ((position + 1) * columnCount < products.size()) {
            itemCount = columnCount;
        } else {
            itemCount = products.size() - position * columnCount;
        }

        // INVISIBLE rather than GONE keeps the empty right slot's space, so a lone left product
        // still takes half the row. The VISIBLE branch is needed because a recycled row may have
        // hidden the slot.
        if (itemCount == 1) {
            holder.item2Root.setVisibility(View.INVISIBLE);
        } else {
            holder.item2Root.setVisibility(View.VISIBLE);
        }

        // Slots at or beyond itemCount are not bound, so a hidden right slot keeps the previous
        // product's data but cannot be seen.
        for (int j = 0; j < columnCount; j++) {
            if (j < itemCount) {
                final TakeawayProductVo productVo = products.get(position
                        * columnCount + j);
                // Left slot. Each block below sets the state for both outcomes, so nothing from a
                // previously bound product survives in this recycled row.
                if (j == 0 && productVo != null) {
                    // The square placeholder shows while loading and stays if the load fails; fit
                    // and centerCrop fill the image view.
                    Picasso.with(context).load(productVo.getPrePicUrl())
                            .error(R.drawable.img_load_square)
                            .placeholder(R.drawable.img_load_square).fit()
                            .centerCrop().into(holder.item1Image);
                    holder.item1Title.setText(productVo.getProductName() + "");
                    // The plus price block shows only when isPlus is the string "1"; any other
                    // value, including null, hides it.
                    if ("1".equals(productVo.getIsPlus())) {
                        holder.plusLayout1.setVisibility(View.VISIBLE);
                        holder.plusPrice1.setText(YYGYContants.moneyFlag
                                + productVo.getPlusPrice());
                        holder.plusImage1.setImageUrl(productVo.getPriceTagUrl());
                    } else {
                        holder.plusLayout1.setVisibility(View.GONE);
                    }

                    // The reduce button and the count start hidden; the cart block below shows
                    // them again when the product is already in the cart.
                    holder.item1ReduceButton.setVisibility(View.GONE);
                    holder.item1Count.setVisibility(View.GONE);
                    // A discount of "8.5" shows as 8.5折. The next check hides the block again when
                    // the discount is "10", so only a real reduction is labelled.
                    if (StringUtil.isNotNull(productVo.getDiscount())) {
                        holder.item1DiscountLayout
                                .setVisibility(View.VISIBLE);
                        holder.item1Discount.setText(productVo.getDiscount()
                                + "折");
                    } else {
                        holder.item1DiscountLayout.setVisibility(View.GONE);
                    }
                    if ("10".equals(productVo.getDiscount())) {
                        holder.item1DiscountLayout.setVisibility(View.GONE);
                    }

                    holder.item1Like.setText("赞" + productVo.getLikeCount());
                    // The price text is the currency sign from YYGYContants.moneyFlag followed by
                    // the raw price string; the spec block below may rewrite it with 起 appended.
                    holder.item1Price.setText(YYGYContants.moneyFlag
                            + productVo.getPrice());
                    // Any original price other than "0" is shown struck through next to the
                    // current price.
                    if (!"0".equals(productVo.getOriginalPrice())) {
                        holder.item1OriginalPrice.setText(YYGYContants.moneyFlag
                                + productVo.getOriginalPrice());
                        holder.item1OriginalPrice.setVisibility(View.VISIBLE);
                        holder.item1OriginalPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                    } else {
                        holder.item1OriginalPrice.setVisibility(View.GONE);
                    }

                    // A cart count of 3 shows 3 in both the plain counter and the spec counter and
                    // reveals the reduce button. Zero hides both counters and the reduce button,
                    // while the add layout stays visible in either case.
                    if (productVo.getShopCartCount() > 0) {
                        // 有购买
                        holder.item1AddLayout.setVisibility(View.VISIBLE);
                        holder.item1Count.setText(productVo.getShopCartCount()
                                + "");
                        holder.item1RegularCount.setText(productVo
                                .getShopCartCount() + "");
                        holder.item1RegularCount.setVisibility(View.VISIBLE);
                        holder.item1Count.setVisibility(View.VISIBLE);
                        holder.item1ReduceButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.item1AddLayout.setVisibility(View.VISIBLE);
                        holder.item1Count.setVisibility(View.GONE);
                        holder.item1RegularCount.setVisibility(View.GONE);
                        // 没有购买
                        holder.item1ReduceButton.setVisibility(View.GONE);
                    }

                    // The handlers are attached on every bind, even when a later block hides the
                    // add layout.
                    setCartButtons(holder.item1AddButton, holder.item1ReduceButton, productVo);
                    // 购物车数量达到库存时加号置灰
                    if (productVo.getShopCartCount() == FunctionPublic
                            .str2int(productVo.getStock())
                            && productVo.getShopCartCount() != 0) {
                        // Reached when the cart count equals the stock as parsed by str2int and is
                        // not zero. Stock "5" with 5 in the cart greys the button on a white
                        // background, while an empty cart never greys it.
                        holder.item1AddButton
                                .setImageResource(R.drawable.icon_takeaway_add_gray);
                        FunctionPublic.setBackgroundColor("ffffff",
                                holder.item1AddButton);
                    } else {
                        // Restores the coloured button, which a recycled row may still show grey.
                        holder.item1AddButton
                                .setImageResource(R.drawable.icon_add_syscolor);
                        FunctionPublic.setBackgroundColor(
                                HQCHApplication.PERSIONCENTER_TOP_COLOR,
                                holder.item1AddButton);
                    }

                    // 标签
                    if ("1".equals(productVo.getMarkType())) {
                        // 新品
                        holder.item1Tag
                                .setImageResource(R.drawable.icon_newproduct);
                        holder.item1Tag.setVisibility(View.VISIBLE);
                    } else if ("2".equals(productVo.getMarkType())) {
                        // 重要
                        holder.item1Tag
                                .setImageResource(R.drawable.icon_important);
                        holder.item1Tag.setVisibility(View.VISIBLE);
                    } else if ("3".equals(productVo.getMarkType())) {
                        // 老板推荐
                        holder.item1Tag
                                .setImageResource(R.drawable.icon_bossrecommand);
                        holder.item1Tag.setVisibility(View.VISIBLE);
                    } else if ("4".equals(productVo.getMarkType())) {
                        // 大家喜欢
                        holder.item1Tag
                                .setImageResource(R.drawable.icon_peoplelike);
                        holder.item1Tag.setVisibility(View.VISIBLE);
                    } else {
                        // Mark types "1" to "4" each pick their own icon. Any other value hides
                        // the tag, so a recycled row drops the previous product's tag.
                        holder.item1Tag.setVisibility(View.GONE);
                    }

                    holder.item1SoldCount.setText("月售" + productVo.getTotalMonthSale());
                    // A hot level of "1", "2" or "3" shows that many hot icons counting from the
                    // first; any other value hides all three.
                    if ("1".equals(productVo.getHotLevel())) {
                        holder.item1Hot1.setVisibility(View.VISIBLE);
                        holder.item1Hot2.setVisibility(View.GONE);
                        holder.item1Hot3.setVisibility(View.GONE);
                    } else if ("2".equals(productVo.getHotLevel())) {
                        holder.item1Hot1.setVisibility(View.VISIBLE);
                        holder.item1Hot2.setVisibility(View.VISIBLE);
                        holder.item1Hot3.setVisibility(View.GONE);
                    } else if ("3".equals(productVo.getHotLevel())) {
                        holder.item1Hot1.setVisibility(View.VISIBLE);
                        holder.item1Hot2.setVisibility(View.VISIBLE);
                        holder.item1Hot3.setVisibility(View.VISIBLE);
                    } else {
                        holder.item1Hot1.setVisibility(View.GONE);
                        holder.item1Hot2.setVisibility(View.GONE);
                        holder.item1Hot3.setVisibility(View.GONE);
                    }

                    // A haveStandard of "0" swaps the add controls for the choose-spec control and
                    // appends 起 to the price. The spec counter inside that frame was already
                    // filled in the cart block above.
                    if ("0".equals(productVo.getHaveStandard())) { // 存在规格
                        // 设置规格的加号按钮
                        holder.item1AddLayout.setVisibility(View.GONE);
                        holder.item1ChooseRegular.setVisibility(View.VISIBLE);
                        holder.item1RegularFrame.setVisibility(View.VISIBLE);
                        holder.item1Msg.setVisibility(View.GONE);
                        holder.item1Price.setText(YYGYContants.moneyFlag + productVo.getPrice() + "起");
                    } else {
                        holder.item1AddLayout.setVisibility(View.VISIBLE);
                        holder.item1ChooseRegular.setVisibility(View.GONE);
                        holder.item1RegularFrame.setVisibility(View.GONE);
                        holder.item1Msg.setVisibility(View.VISIBLE);
                    }

                    // 是否可售时间
                    if ("0".equals(productVo.getIsSoldTime())) {
                        // This block runs last and overrides the spec block: outside sale time, or
                        // when sold out, every buying control is hidden and the message shows the
                        // reason. Sale time is checked first, so a product that is both shows
                        // 非可售时间.
                        holder.item1AddLayout.setVisibility(View.GONE);
                        holder.item1ChooseRegular.setVisibility(View.GONE);
                        holder.item1RegularFrame.setVisibility(View.GONE);
                        holder.item1Msg.setVisibility(View.VISIBLE);
                        holder.item1Msg.setText("非可售时间");
                    } else if ("1".equals(productVo.getIsSoldOut())) {
                        // 售罄
                        holder.item1AddLayout.setVisibility(View.GONE);
                        holder.item1ChooseRegular.setVisibility(View.GONE);
                        holder.item1RegularFrame.setVisibility(View.GONE);
                        holder.item1Msg.setVisibility(View.VISIBLE);
                        holder.item1Msg.setText("售罄");
                        // Removes any click handler from the message view of a sold-out product.
                        holder.item1Msg.setOnClickListener(null);
                    } else {
                        // 不售罄 需判断规格
                        if ("0".equals(productVo.getHaveStandard())) { // 存在规格
                            // The product can be sold now, so the add layout again follows the
                            // spec flag. The message is hidden here, replacing the visible state
                            // the no-spec branch above left on.
                            holder.item1AddLayout.setVisibility(View.GONE);
                        } else {
                            holder.item1AddLayout.setVisibility(View.VISIBLE);
                        }

                        holder.item1Msg.setVisibility(View.GONE);
                    }

                } else if (j == 1 && productVo != null) {
                    // An empty placeholder product turns the right slot invisible, yet the rest of
                    // this block still binds its fields.
                    if (productVo.isEmptyData()) {
                        holder.item2Root.setVisibility(View.INVISIBLE);
                    }
                    // The right slot is bound the same way as the left slot, field by field; the
                    // differences are noted below.
                    Picasso.with(context).load(productVo.getPrePicUrl())
                            .error(R.drawable.img_load_square)
                            .placeholder(R.drawable.img_load_square).fit()
                            .centerCrop().into(holder.item2Image);
                    holder.item2Title.setText(productVo.getProductName() + "");
                    if ("1".equals(productVo.getIsPlus())) {
                        holder.plusLayout2.setVisibility(View.VISIBLE);
                        holder.plusPrice2.setText(YYGYContants.moneyFlag
                                + productVo.getPlusPrice());
                        holder.plusImage2.setImageUrl(productVo.getPriceTagUrl());
                    } else {
                        holder.plusLayout2.setVisibility(View.GONE);
                    }

                    holder.item2ReduceButton.setVisibility(View.GONE);
                    holder.item2Count.setVisibility(View.GONE);
                    if (StringUtil.isNotNull(productVo.getDiscount())) {
                        holder.item2DiscountLayout
                                .setVisibility(View.VISIBLE);
                        holder.item2Discount.setText(productVo.getDiscount()
                                + "折");
                    } else {
                        holder.item2DiscountLayout.setVisibility(View.GONE);
                    }
                    if ("10".equals(productVo.getDiscount())) {
                        holder.item2DiscountLayout.setVisibility(View.GONE);
                    }

                    holder.item2Like.setText("赞" + productVo.getLikeCount());
                    holder.item2Price.setText(YYGYContants.moneyFlag
                            + productVo.getPrice());
                    if (!"0".equals(productVo.getOriginalPrice())) {
                        holder.item2OriginalPrice.setText(YYGYContants.moneyFlag
                                + productVo.getOriginalPrice());
                        holder.item2OriginalPrice.setVisibility(View.VISIBLE);
                        holder.item2OriginalPrice.getPaint().setFlags(
                                Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
                    } else {
                        holder.item2OriginalPrice.setVisibility(View.GONE);
                    }
                    if (productVo.getShopCartCount() > 0) {
                        // 有购买
                        holder.item2AddLayout.setVisibility(View.VISIBLE);
                        holder.item2Count.setText(productVo.getShopCartCount()
                                + "");
                        holder.item2RegularCount.setText(productVo
                                .getShopCartCount() + "");
                        holder.item2RegularCount.setVisibility(View.VISIBLE);
                        holder.item2Count.setVisibility(View.VISIBLE);
                        holder.item2ReduceButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.item2AddLayout.setVisibility(View.VISIBLE);
                        holder.item2Count.setVisibility(View.GONE);
                        holder.item2RegularCount.setVisibility(View.GONE);
                        // 没有购买
                        holder.item2ReduceButton.setVisibility(View.GONE);
                    }
                    setCartButtons(holder.item2AddButton, holder.item2ReduceButton, productVo);
                    // 购物车数量达到库存时加号置灰
                    if (productVo.getShopCartCount() == FunctionPublic
                            .str2int(productVo.getStock())
                            && productVo.getShopCartCount() != 0) {
                        holder.item2AddButton
                                .setImageResource(R.drawable.icon_takeaway_add_gray);
                        FunctionPublic.setBackgroundColor("ffffff",
                                holder.item2AddButton);
                    } else {
                        holder.item2AddButton
                                .setImageResource(R.drawable.icon_add_syscolor);
                        FunctionPublic.setBackgroundColor(
                                HQCHApplication.PERSIONCENTER_TOP_COLOR,
                                holder.item2AddButton);
                    }
                    // 标签
                    if ("1".equals(productVo.getMarkType())) {
                        // 新品
                        holder.item2Tag
                                .setImageResource(R.drawable.icon_newproduct);
                        holder.item2Tag.setVisibility(View.VISIBLE);
                    } else if ("2".equals(productVo.getMarkType())) {
                        // 重要
                        holder.item2Tag
                                .setImageResource(R.drawable.icon_important);
                        holder.item2Tag.setVisibility(View.VISIBLE);
                    } else if ("3".equals(productVo.getMarkType())) {
                        // 老板推荐
                        holder.item2Tag
                                .setImageResource(R.drawable.icon_bossrecommand);
                        holder.item2Tag.setVisibility(View.VISIBLE);
                    } else if ("4".equals(productVo.getMarkType())) {
                        // 大家喜欢
                        holder.item2Tag
                                .setImageResource(R.drawable.icon_peoplelike);
                        holder.item2Tag.setVisibility(View.VISIBLE);
                    } else {
                        holder.item2Tag.setVisibility(View.GONE);
                    }

                    holder.item2SoldCount.setText("月售"
                            + productVo.getTotalMonthSale());
                    if ("1".equals(productVo.getHotLevel())) {
                        holder.item2Hot1.setVisibility(View.VISIBLE);
                        holder.item2Hot2.setVisibility(View.GONE);
                        holder.item2Hot3.setVisibility(View.GONE);
                    } else if ("2".equals(productVo.getHotLevel())) {
                        holder.item2Hot1.setVisibility(View.VISIBLE);
                        holder.item2Hot2.setVisibility(View.VISIBLE);
                        holder.item2Hot3.setVisibility(View.GONE);
                    } else if ("3".equals(productVo.getHotLevel())) {
                        holder.item2Hot1.setVisibility(View.VISIBLE);
                        holder.item2Hot2.setVisibility(View.VISIBLE);
                        holder.item2Hot3.setVisibility(View.VISIBLE);
                    } else {
                        holder.item2Hot1.setVisibility(View.GONE);
                        holder.item2Hot2.setVisibility(View.GONE);
                        holder.item2Hot3.setVisibility(View.GONE);
                    }

                    // The right slot decides whether a product has specs from a non-empty standard
                    // list rather than from the haveStandard flag, and it repeats that test when
                    // choosing the add layout below.
                    if (productVo.getStandardList().size() > 0) { // 存在规格
                        // 设置规格的加号按钮
                        holder.item2AddLayout.setVisibility(View.GONE);
                        holder.item2ChooseRegular.setVisibility(View.VISIBLE);
                        holder.item2RegularFrame.setVisibility(View.VISIBLE);
                        holder.item2Msg.setVisibility(View.GONE);
                        holder.item2Price.setText(YYGYContants.moneyFlag + productVo.getPrice() + "起");
                    } else {
                        holder.item2AddLayout.setVisibility(View.VISIBLE);
                        holder.item2ChooseRegular.setVisibility(View.GONE);
                        holder.item2RegularFrame.setVisibility(View.GONE);
                        holder.item2Msg.setVisibility(View.VISIBLE);
                    }

                    // 是否可售时间
                    if ("0".equals(productVo.getIsSoldTime())) {
                        // Same precedence as the left slot: sale time first, then sold out, then
                        // the normal buying controls.
                        holder.item2AddLayout.setVisibility(View.GONE);
                        holder.item2ChooseRegular.setVisibility(View.GONE);
                        holder.item2RegularFrame.setVisibility(View.GONE);
                        holder.item2Msg.setVisibility(View.VISIBLE);
                        holder.item2Msg.setText("非可售时间");
                    } else if ("1".equals(productVo.getIsSoldOut())) {
                        // 售罄
                        holder.item2AddLayout.setVisibility(View.GONE);
                        holder.item2ChooseRegular.setVisibility(View.GONE);
                        holder.item2RegularFrame.setVisibility(View.GONE);
                        holder.item2Msg.setVisibility(View.VISIBLE);
                        holder.item2Msg.setText("售罄");
                        holder.item2Msg.setOnClickListener(null);
                    } else {
                        // 不售罄 需判断规格
                        if (productVo.getStandardList().size() > 0) { // 存在规格
                            holder.item2AddLayout.setVisibility(View.GONE);
                        } else {
                            holder.item2AddLayout.setVisibility(View.VISIBLE);
                        }
                        holder.item2Msg.setVisibility(View.GONE);
                    }
                }
            }

        }

        // position * columnCount is 0 only for row 0, so the first row always carries its category
        // heading.
        if (position * columnCount == 0) {//第一个显示头部标签
            holder.categoryHead.setVisibility(View.VISIBLE);
            holder.categoryHead.setText(products.get(position * columnCount).getCategoryName());
        } else {
            // Compares this row's first product with the previous row's first product. With
            // categories A, A, B, B, row 1 gets heading B because product 2 differs from product
            // 0.
            if (!TextUtils.equals(products.get(position * columnCount).getCategoryName(),//判断当前头部标签与上个是否一样，不是则显示头部标签
                    products.get((position - 1) * columnCount).getCategoryName())) {
                holder.categoryHead.setVisibility(View.VISIBLE);
                holder.categoryHead.setText(products.get(position * columnCount).getCategoryName());
            } else {
                if (TextUtils.equals(products.get(position * columnCount).getCategoryName(),//判断当前头部标签与上个是否一样，一样则改行滑动时隐藏
                        products.get((position - 1) * columnCount).getCategoryName())) {
                    // GONE removes the heading's space, so rows within one category sit together;
                    // it also clears a heading that a recycled row showed before.
                    holder.categoryHead.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }
}
