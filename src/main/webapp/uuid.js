// the host pages' uuid(first, second): a new session id of the DICOM viewer (034's Viewer3DFrame.uuid, for each viewer
// opened): 32 random hex digits between the two parts given
function uuid(first, second) {
  var id = '';
  crypto.getRandomValues(new Uint8Array(16)).forEach(function(b) { id += (b + 256).toString(16).substring(1); });
  return first + id + second;
}
