// Stand-in for the content SDK's content page type, whose presence the content-page component checks.
package com.kwad.sdk.api;

public interface KsContentPage {
}
