package com.ixnevio.notchlib;

public interface INotchScreen {

    /**
     * hasNotch defaults to false. Only getNotchDetailInfo sets it, from the cutout's bounding
     * rects.
     */
    class NotchScreenInfo {
        public boolean hasNotch;
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    /**
     * notchWidth/notchHeight: the cutout's size in the current orientation; notchLocation: the
     * screen edge it sits on (top, bottom, left, right; "" without a cutout); notchLocationDetail:
     * where along that edge (left, center, right on top/bottom; top, center, bottom on left/right).
     */
    interface NotchScreenDetailInfoCallback {
        void onDetailResult(NotchScreenInfo notchScreenInfo, int notchWidth, int notchHeight, String notchLocation, String notchLocationDetail);
    }
}
