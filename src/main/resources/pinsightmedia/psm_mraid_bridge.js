// Bridge between the ad's script and PsmAdView: commands leave as psm://COMMAND?params page loads.
var psm_mraid_bridge = {
  logLevel: 'NONE', platform: '', pending: {},
  setLogLevel: function(level) { this.logLevel = level; },
  setPlatform: function(platform) { this.platform = platform; },
  executeNativeCall: function(command, params) {
    var query = [];
    for (var key in (params || {})) query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
    this.pending[command] = true;
    window.location = 'psm://' + command + (query.length ? '?' + query.join('&') : '');
  },
  nativeCallComplete: function(command) {
    delete this.pending[command];
    if (command == 'INIT' && window.mraid) mraid.fire('ready');
  }
};
