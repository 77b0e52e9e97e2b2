package com.rd.pageindicatorview;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    /**
     * <p>Attr name piv_animationDuration
     */
    public static final int piv_animationDuration = 0x7f040141;
    /**
     * <p>Attr name piv_animationType
     */
    public static final int piv_animationType = 0x7f040142;
    /**
     * <p>Attr name piv_autoVisibility
     */
    public static final int piv_autoVisibility = 0x7f040143;
    /**
     * <p>Attr name piv_count
     */
    public static final int piv_count = 0x7f040144;
    /**
     * <p>Attr name piv_dynamicCount
     */
    public static final int piv_dynamicCount = 0x7f040145;
    /**
     * <p>Attr name piv_interactiveAnimation
     */
    public static final int piv_interactiveAnimation = 0x7f040146;
    /**
     * <p>Attr name piv_orientation
     */
    public static final int piv_orientation = 0x7f040147;
    /**
     * <p>Attr name piv_padding
     */
    public static final int piv_padding = 0x7f040148;
    /**
     * <p>Attr name piv_radius
     */
    public static final int piv_radius = 0x7f040149;
    /**
     * <p>Attr name piv_rtl_mode
     */
    public static final int piv_rtl_mode = 0x7f04014a;
    /**
     * <p>Attr name piv_scaleFactor
     */
    public static final int piv_scaleFactor = 0x7f04014b;
    /**
     * <p>Attr name piv_select
     */
    public static final int piv_select = 0x7f04014c;
    /**
     * <p>Attr name piv_selectedColor
     */
    public static final int piv_selectedColor = 0x7f04014d;
    /**
     * <p>Attr name piv_strokeWidth
     */
    public static final int piv_strokeWidth = 0x7f04014e;
    /**
     * <p>Attr name piv_unselectedColor
     */
    public static final int piv_unselectedColor = 0x7f04014f;
    /**
     * <p>Attr name piv_viewPager
     */
    public static final int piv_viewPager = 0x7f040150;
  }
  public static final class id {
    private id() {}

    /**
     * <p>ID name auto
     */
    public static final int auto = 0x7f090046;
    /**
     * <p>ID name color
     */
    public static final int color = 0x7f090066;
    /**
     * <p>ID name drop
     */
    public static final int drop = 0x7f09009c;
    /**
     * <p>ID name fill
     */
    public static final int fill = 0x7f0900ab;
    /**
     * <p>ID name horizontal
     */
    public static final int horizontal = 0x7f0900be;
    /**
     * <p>ID name none
     */
    public static final int none = 0x7f0900f1;
    /**
     * <p>ID name off
     */
    public static final int off = 0x7f0900f6;
    /**
     * <p>ID name on
     */
    public static final int on = 0x7f0900f7;
    /**
     * <p>ID name scale
     */
    public static final int scale = 0x7f090149;
    /**
     * <p>ID name slide
     */
    public static final int slide = 0x7f090164;
    /**
     * <p>ID name swap
     */
    public static final int swap = 0x7f09017d;
    /**
     * <p>ID name thinWorm
     */
    public static final int thinWorm = 0x7f09018f;
    /**
     * <p>ID name vertical
     */
    public static final int vertical = 0x7f0901a8;
    /**
     * <p>ID name worm
     */
    public static final int worm = 0x7f0901b0;
  }
  public static final class styleable {
    private styleable() {}
    /**
     * Attributes:
     * <ul>
     *   <li><b>piv_animationDuration</b></li>
     *   <li><b>piv_animationType</b></li>
     *   <li><b>piv_autoVisibility</b></li>
     *   <li><b>piv_count</b></li>
     *   <li><b>piv_dynamicCount</b></li>
     *   <li><b>piv_interactiveAnimation</b></li>
     *   <li><b>piv_orientation</b></li>
     *   <li><b>piv_padding</b></li>
     *   <li><b>piv_radius</b></li>
     *   <li><b>piv_rtl_mode</b></li>
     *   <li><b>piv_scaleFactor</b></li>
     *   <li><b>piv_select</b></li>
     *   <li><b>piv_selectedColor</b></li>
     *   <li><b>piv_strokeWidth</b></li>
     *   <li><b>piv_unselectedColor</b></li>
     *   <li><b>piv_viewPager</b></li>
     * </ul>
     */
    public static final int[] PageIndicatorView = {
      0x7f040141, 0x7f040142, 0x7f040143, 0x7f040144,
      0x7f040145, 0x7f040146, 0x7f040147, 0x7f040148,
      0x7f040149, 0x7f04014a, 0x7f04014b, 0x7f04014c,
      0x7f04014d, 0x7f04014e, 0x7f04014f, 0x7f040150
    };
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_animationDuration}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_animationDuration
     */
    public static final int PageIndicatorView_piv_animationDuration = 0;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_animationType}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_animationType
     */
    public static final int PageIndicatorView_piv_animationType = 1;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_autoVisibility}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_autoVisibility
     */
    public static final int PageIndicatorView_piv_autoVisibility = 2;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_count}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_count
     */
    public static final int PageIndicatorView_piv_count = 3;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_dynamicCount}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_dynamicCount
     */
    public static final int PageIndicatorView_piv_dynamicCount = 4;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_interactiveAnimation}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_interactiveAnimation
     */
    public static final int PageIndicatorView_piv_interactiveAnimation = 5;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_orientation}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_orientation
     */
    public static final int PageIndicatorView_piv_orientation = 6;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_padding}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_padding
     */
    public static final int PageIndicatorView_piv_padding = 7;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_radius}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_radius
     */
    public static final int PageIndicatorView_piv_radius = 8;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_rtl_mode}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_rtl_mode
     */
    public static final int PageIndicatorView_piv_rtl_mode = 9;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_scaleFactor}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_scaleFactor
     */
    public static final int PageIndicatorView_piv_scaleFactor = 10;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_select}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_select
     */
    public static final int PageIndicatorView_piv_select = 11;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_selectedColor}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_selectedColor
     */
    public static final int PageIndicatorView_piv_selectedColor = 12;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_strokeWidth}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_strokeWidth
     */
    public static final int PageIndicatorView_piv_strokeWidth = 13;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_unselectedColor}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_unselectedColor
     */
    public static final int PageIndicatorView_piv_unselectedColor = 14;
    /**
     * <p>This symbol is the offset where the {@link com.rd.pageindicatorview.R.attr#piv_viewPager}
     * attribute's value can be found in the {@link #PageIndicatorView} array.
     * <p>Attr name piv_viewPager
     */
    public static final int PageIndicatorView_piv_viewPager = 15;
  }
}
