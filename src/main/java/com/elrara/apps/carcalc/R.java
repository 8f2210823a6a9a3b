package com.elrara.apps.carcalc;

/*
 * 自定义属性类
 */
public final class R {
  public final static class styleable {
      
    // 滑动游标
    public static final int[] slidingCursor = new int[] {
        2130771968
    };
    
    // item总数
    public static final int slidingCursor_count = 0;
    
  }
}
