package com.lorvoza.bcl_ble_flutter.ble.core.address;

/**
 * Brings a configured name and address into the form the scanner sees.
 */
public interface AddressFormatter {

    /** Keeps names; writes a 12-digit address with colons ("aabbccddeeff" gives "aa:bb:cc:dd:ee:ff"). */
    AddressFormatter DEFAULT = new AddressFormatter() {
        @Override
        public String formatName(String name) {
            return name;
        }

        @Override
        public String formatAddress(String address) {
            String digits = address.replace(":", "");
            return digits.length() == 12 ? digits.replaceAll("(..)(?!$)", "$1:") : address;
        }
    };

    String formatName(String name);

    String formatAddress(String address);
}
