package com.lorvoza.bcl_ble_flutter.device.model;

/**
 * A reply carrying one index; for the lock state query it is the state byte (1 closed, 3 open).
 */
public class PageQuery extends BaseInfo {
    private final int pageIndex;

    public PageQuery(int pageIndex) {
        super(true);
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
