Feature: Account page

  Scenario: A name is accepted
    Given the account page is open
    When I enter "Ann" as my name
    Then my name is accepted

  Scenario: A name is required
    Given the account page is open
    When I enter "" as my name
    Then I see the error "Name is required"

  @NoJavaScript
  Scenario: The page asks for JavaScript
    Given the account page is open
    Then the page asks me to turn on JavaScript
