package ads2;

/*Event listener for Ad events.

 An Ad can send several different types of events during its
 lifetime, listen for the ones you care about by providing your own
 listener. Note that all functions except onRequestFilled have
 empty implementations, so your derived class only needs to define
 the ones you care about. When an event occurs, the corresponding
 callback function is called with the identity of the Ad that sent
 it.
*/

public abstract class AdListener {

    /*This method is called when an ad is filled.*/
    public abstract void onRequestFilled(Ad ad);
    /*This method is called when an ad fails to be filled.*/
    public void onRequestNotFilled(DownloadedItemsFragment zone) {
    }
    // This method is called when an Ad is opened.
    public void onOpened(Ad ad) {
    }

    /*This method is called when an Ad is closed.*/
    public void onClosed(Ad ad) {
    }

    /*This method is called when the Ad leaves the application.*/
    public void onLeftApplication(Ad ad) {
    }

    /*This method is called when the Ad is expiring.*/
    public void onExpiring(Ad ad) {
    }

    /*This method is called when audio starts playing in an Ad.*/
    @Deprecated
    public void onAudioStarted(Ad ad) {
    }

    /*This method is called when audio stops playing in an Ad.*/
    @Deprecated
    public void onAudioStopped(Ad ad) {
    }

    // This method is called when the Ad was clicked.
    public void onClicked(Ad ad) {
    }

    // This method is called when an Ad in-app purchase occurs.
    public void onIAPEvent(Ad ad, String productId, int quantity) {

    }
}
