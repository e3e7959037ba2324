/*
 * Generic list page paired with a timestamp cursor that starts at 0.
 */
package com.nortebex.dto;

import java.util.List;

public class ListDto<T> {
    public List<T> list;
    public long timestamp = 0;//时间戳,第一次传0
}
