// QoS tracking script: turns app, page, event and player events into the form fields posted to
// the QoS collector.

exports.settings = {
    VOD_MILESTONES: "25,50,75,100",
    LIVE_DURATION: "1-600,60|601+,300",
    VOD_DURATION: "1-600,60|601+,300",
    TIME_INTERVAL: "REAL_WATCHED_TIME",
    OVER_SEEK_MILESTONE: "true"
};

function has(value) {
    return value !== undefined && value !== null && value !== "";
}

function undefinedEvent(message) {
    return {errorCode: "EVENTUNDEFINED", errorMsg: message};
}

// Copies the listed params into the hit under the given field names, skipping empty ones.
function copy(hit, p, fields) {
    for (var field in fields) {
        var value = p[fields[field]];
        if (has(value)) {
            hit[field] = value;
        }
    }
    return hit;
}

// Fields common to every hit: who, where, which session.
function common(p) {
    var hit = copy({}, p, {
        siteID: "siteID",
        productID: "productID",
        sessionID: "_sessionID",
        clientID: "_clientID",
        deviceType: "_deviceType",
        os: "_os",
        carrier: "_carrierName",
        networkType: "_networkType",
        appName: "_appName",
        appVersion: "appVersion",
        appType: "appType",
        libVersion: "_libVersion",
        userID: "userId",
        subscribed: "hasSubscription"
    });
    hit.timestamp = String(Math.floor(new Date().getTime() / 1000));
    return hit;
}

// Fields of the media being played.
function media(hit, p) {
    return copy(hit, p, {
        mediaType: "_mediaType",
        mediaStatus: "_mediaStatus",
        mediaID: "id",
        mediaName: "name",
        epgName: "epgName",
        viewID: "_viewID",
        msgID: "_msgID",
        streamType: "streamType",
        streamLength: "_streamLength",
        startupTime: "_startupTime",
        playTime: "_playTime",
        watchedTime: "_watchedTime",
        bitrate: "_bitrate",
        bandwidth: "_bandwidth",
        dropFrameCount: "_dropFrameCount",
        windowMode: "_windowMode",
        switchMethod: "_switchMethod",
        player: "player",
        playerVersion: "playerVersion"
    });
}

exports.track = function (p) {
    if (!has(p._trackType)) {
        return undefinedEvent("no _trackType");
    }
    var hit = common(p);
    hit.type = p._trackType;
    copy(hit, p, {category: "_trackCategory", action: "_trackAction"});
    if (p._trackType == "PAGE") {
        if (!has(p.pageName)) {
            return undefinedEvent("page without name");
        }
        copy(hit, p, {pageName: "pageName", pageViewDuration: "_pageViewDuration"});
    } else if (p._trackType == "APP") {
        if (p._trackAction == "HEARTBEAT") {
            hit.interval = p.updateInterval;
        }
    } else if (p._trackType == "VIDEO") {
        media(hit, p);
    } else {
        copy(hit, p, {label: "eventCatName", pageName: "pageName"});
    }
    return hit;
};

exports.trackMedia = function (p) {
    if (p.errorCode == "EVENTUNDEFINED") {
        return undefinedEvent(p.errorMsg);
    }
    if (!has(p._mediaAction)) {
        return undefinedEvent("no _mediaAction");
    }
    // Player messages of one view, numbered by msgID.
    var hit = media(common(p), p);
    hit.type = "MEDIA";
    hit.action = p._mediaAction;
    if (p._mediaAction == "HEARTBEAT") {
        hit.interval = p._heartbeatValue;
    } else if (p._mediaAction == "PCT") {
        hit.percent = p._pctValue;
    } else if (p._mediaAction == "ERROR") {
        copy(hit, p, {errorCode: "errorCode", errorMessage: "errorMessage", errorUrl: "errorUrl", httpCode: "httpCode"});
    }
    return hit;
};
