/*
 * Profile source loaded with a token, then read for id, image and name.
 */
package com.melleren.coffee.login;

interface UserData {
    void fetchData(String token, Runnable onComplete);

    String getId();

    String getImage();

    String getName();
}
