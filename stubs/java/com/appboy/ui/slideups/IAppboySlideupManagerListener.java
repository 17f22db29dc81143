// Stand-in for the Appboy UI SDK's slide-up listener type, which no registry serves. It has no methods: the app calls
// none and the stand-in AppboySlideupManager shows no slide-ups.
package com.appboy.ui.slideups;

public interface IAppboySlideupManagerListener {
}
