// MRAID-lite for PSM ads: state and properties are set by PsmAdView, actions go out through psm_mraid_bridge.
var mraid = {
  state: 'loading', viewable: false, placementType: 'inline', expandProperties: {}, listeners: {},
  getState: function() { return this.state; },
  setState: function(state) { this.state = state; this.fire('stateChange', state); },
  isViewable: function() { return this.viewable; },
  setViewable: function(viewable) { this.viewable = viewable; this.fire('viewableChange', viewable); },
  getPlacementType: function() { return this.placementType; },
  setPlacementType: function(type) { this.placementType = type; },
  getExpandProperties: function() { return this.expandProperties; },
  setExpandProperties: function(props) { for (var k in props) this.expandProperties[k] = props[k]; },
  addEventListener: function(event, fn) { (this.listeners[event] = this.listeners[event] || []).push(fn); },
  removeEventListener: function(event, fn) {
    var list = this.listeners[event] || [];
    for (var i = list.length - 1; i >= 0; i--) if (!fn || list[i] === fn) list.splice(i, 1);
  },
  fire: function(event, arg) { var list = this.listeners[event] || []; for (var i = 0; i < list.length; i++) list[i](arg); },
  expand: function(url) {
    var p = this.expandProperties;
    psm_mraid_bridge.executeNativeCall('EXPAND', {url: url || '', width: p.width || '', height: p.height || '', useCustom: p.useCustomClose ? 'true' : 'false'});
  },
  close: function() { psm_mraid_bridge.executeNativeCall(this.state == 'expanded' ? 'CLOSE' : 'HIDE'); },
  log: function(method, error) { psm_mraid_bridge.executeNativeCall('LOG', {method: method, error: error}); }
};
