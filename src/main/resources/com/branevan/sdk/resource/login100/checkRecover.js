// Loaded by the _LINK_LOGIN_RETURN page after login: goes back to the address asked for before login.
window.location.replace(_REVOCER_TOKEN_CMD_URL);
