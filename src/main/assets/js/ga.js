// Google Analytics tracking script: turns tracking events into GA hits (screen views and
// events) for GATracker.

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

// Custom dimensions: 1 app type, 2 subscription state.
function dimensions(p) {
    return [has(p.appType) ? p.appType : "", has(p.hasSubscription) ? p.hasSubscription : ""].join(",");
}

function event(p, category, action, label, value) {
    return {
        category: category,
        action: action,
        label: has(label) ? label : "",
        value: String(has(value) ? Math.round(Number(value)) : 0),
        gaDimension: dimensions(p)
    };
}

exports.track = function (p) {
    if (!has(p._trackType)) {
        return undefinedEvent("no _trackType");
    }
    if (p._trackType == "PAGE") {
        // A page counts once, when it starts.
        if (p._trackAction == "STOP") {
            return undefinedEvent("page stop is not sent");
        }
        var screenName = has(p.pageName) ? p.pageName : p._trackCategory;
        if (!has(screenName)) {
            return undefinedEvent("page without name");
        }
        return {screenName: String(screenName), gaDimension: dimensions(p)};
    }
    var category = has(p._trackCategory) ? p._trackCategory : p._trackType;
    var action = has(p._trackAction) ? p._trackAction : p._trackType;
    return event(p, String(category), String(action), has(p.pageName) ? p.pageName : p.eventCatName, p.value);
};

exports.trackMedia = function (p) {
    if (p.errorCode == "EVENTUNDEFINED") {
        return undefinedEvent(p.errorMsg);
    }
    var category = has(p._mediaType) ? p._mediaType : "VIDEO";
    var label = has(p.name) ? p.name : p.id;
    if (p._trackType == "EVENT") {
        // Player events (bitrate, audio, subtitle changes) carry their kind as category.
        return event(p, String(category), String(p._trackCategory), p.eventCatName, 0);
    }
    if (!has(p._mediaAction)) {
        return undefinedEvent("no _mediaAction");
    }
    var value = 0;
    if (p._mediaAction == "PCT") {
        value = p._pctValue;
    } else if (p._mediaAction == "HEARTBEAT") {
        value = p._heartbeatValue;
    } else if (p._mediaAction == "COMPLETE") {
        value = p._watchedTime;
    }
    return event(p, String(category), String(p._mediaAction), label, value);
};
